/*
 * Moves bitmaps between memory, Base64 text and files on external storage. bitmaptoString and
 * stringToBitmap are a pair that encode PNG bytes as Base64 and decode them back. The loaders run
 * a bounds-only decode first, then decode in RGB_565, either at full size or downsampled toward
 * given bounds. They return null when decoding fails or throws. The two save methods write JPEG at
 * quality 100 only when external storage is mounted, and saveImageToLocal also registers the file
 * with MediaStore.
 */
package com.quanoro.mobile.print.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * @Title: ImageTools.java
 * @Description: bitmap转换工具
 */
public final class ImageTools {

    /**
     * bitmap转字符串
     * @param bit 位图
     * @return String
     */
    public static String bitmaptoString(Bitmap bit) {
        String string;
        if (bit == null)
            return "";
        try {
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality 60 has no effect. Base64.DEFAULT wraps lines, which
            // the DEFAULT decode in stringToBitmap accepts. A null bitmap or any exception gives
            // "".
            bit.compress(Bitmap.CompressFormat.PNG, 60, bStream);
            bStream.flush();
            bStream.close();
            byte[] bytes = bStream.toByteArray();
            string = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            string = "";
        }
        return string;
    }

    /**
     * 判断sd是否存在
     */
    public static boolean checkSDCardAvailable() {
        // Only the mounted, writable state counts; MEDIA_MOUNTED_READ_ONLY returns false, and both
        // save methods then do nothing.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 从sd卡里面获取图片信息
     */
    public static Bitmap getBitmap(String SDCardroots, String fileName) {
        // The directory and name are joined with "/" and decoded at full size; the overload below
        // does the same join and then downsamples.
        return loadBitmap(SDCardroots + "/" + fileName);

    }

    public static Bitmap getBitmap(String SDCardroots, String fileName,
                                   int maxWidth, int maxHeight) {
        return loadBitmap(SDCardroots + "/" + fileName, maxWidth, maxHeight);
    }

    public static Bitmap loadBitmap(String pathName) {
        Bitmap bmp = null;
        try {
            // 创建缩略图变量；
            Bitmap bitmap = null;
            // 创建加工参数；
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 设置仅获取大小；
            options.inJustDecodeBounds = true;
            // 设置颜色格式；
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            // 获取原始图片大小；
            BitmapFactory.decodeFile(pathName, options);
            // 设置不再仅获取大小；
            options.inJustDecodeBounds = false;

            // 设置横纵比例；
            options.inSampleSize = 1;
            // The bounds-only pass above fills outWidth and outHeight but returns no bitmap. With
            // sample size 1, this second pass decodes every pixel, preferring RGB_565 at two bytes
            // per pixel with no alpha.
            bitmap = BitmapFactory.decodeFile(pathName, options);
            // A missing or undecodable file makes decodeFile return null, which is passed on.
            if(bitmap == null)
                return null;
            WeakReference<Bitmap> weak = new WeakReference<Bitmap>(bitmap);
            // 缩略图像素调试；
            bmp = Bitmap
                    .createBitmap(weak.get(), 0, 0, weak.get().getWidth(), weak
                            .get().getHeight(), null, true);
        } catch (Exception e) {
            // Any exception, including one from the copy, is printed and turned into a null
            // result.
            e.printStackTrace();
            return null;
        }

        if (bmp != null) {
            return bmp;
        } else {
            return null;
        }
    }

    public static Bitmap loadBitmap(String pathName, int maxWidth, int maxHeight) {
        Bitmap bmp = null;
        try {
            // 创建缩略图变量；
            Bitmap bitmap = null;
            // 创建加工参数；
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 设置仅获取大小；
            options.inJustDecodeBounds = true;
            // 设置颜色格式；
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            // 获取原始图片大小；
            BitmapFactory.decodeFile(pathName, options);

            // These sizes come from the bounds-only pass. If the file cannot be read they are -1,
            // the ratios stay 0, and the null decode below ends in the catch.
            int width = options.outWidth;
            int height = options.outHeight;

            // 设置横纵比例；
            float wRatio = 0.0f;
            float hRatio = 0.0f;
            // Ratios are computed only when a side exceeds its bound. Otherwise they stay 0, and a
            // sample size of 0 decodes at full size, since the decoder treats values below 1 as 1.
            if (width > maxWidth || height > maxHeight) {
                wRatio = (float) width / maxWidth;
                hRatio = (float) height / maxHeight;
            }

            // 设置不再仅获取大小；
            options.inJustDecodeBounds = false;
            // The larger ratio is truncated, and the decoder rounds it down to a power of two, so
            // the result can exceed the bounds. 4000x3000 into 1000x1000 gives ratios 4 and 3 and
            // a bitmap of about 1000x750. A width of 2500 gives 2.5, then 2, and a 1250-wide
            // bitmap.
            options.inSampleSize = (int) Math.max(wRatio, hRatio);
            bitmap = BitmapFactory.decodeFile(pathName, options);
            WeakReference<Bitmap> weak = new WeakReference<Bitmap>(bitmap);
            // 缩略图像素调试；
            bmp = Bitmap
                    .createBitmap(weak.get(), 0, 0, weak.get().getWidth(), weak
                            .get().getHeight(), null, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (bmp != null) {
            return bmp;
        } else {
            return null;
        }
    }

    /**
     * 保存方法
     */
    public static void saveImageToLocal(Context ctx, Bitmap bitmap,
                                        String path, String fileName) {

        if (null == bitmap) {
            return;
        }
        FileOutputStream fos = null;
        // When storage is not mounted, the method returns without writing or reporting anything.
        if (checkSDCardAvailable()) {
            // 判断文件夹是否存在
            File dir = new File(path);
            // mkdir creates only the last directory level; the mkdirs on the file's parent below
            // creates any missing ancestors.
            if (!dir.exists()) {
                // 如果 目录不存在，则创建
                dir.mkdir();
            }
            // 判断文件是否存在
            File file = new File(path, fileName);//将要保存图片的路径
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try {
                    // A failed create is only printed. Opening the stream below then decides
                    // whether the write goes ahead.
                    file.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            try {
                fos = new FileOutputStream(file);

                // The file is always JPEG at quality 100, whatever fileName's extension. The
                // stream is flushed only when compress reports success.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    fos.flush();
                }
                // The saved file is inserted into MediaStore. The scanner is asked to index the
                // same path only if that insert did not succeed.
                String inserted = MediaStore.Images.Media.insertImage(ctx.getContentResolver(),
                        path + File.separator + fileName, fileName, null);
                if (inserted == null) {
                    ctx.sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .parse("file://" + file.getAbsolutePath())));
                }
            } catch (Exception e) {// 如果FileOutputStream出错，删除此文件
                // An exception from writing, the MediaStore insert or the broadcast deletes the
                // file, even after the JPEG was fully written.
                file.delete();
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the same way as saveImageToLocal, but with no MediaStore insert or scanner broadcast,
     * and the directory is created only through the file's parent.
     */
    public static void savePhotoToSDCard(Bitmap photoBitmap, String path,
                                         String photoName) {
        if (null == photoBitmap) {
            return;
        }

        FileOutputStream fileOutputStream = null;
        if (checkSDCardAvailable()) {
            // 判断文件
            File photoFile = new File(path, photoName);//将要保存图片的路径
            if (!photoFile.exists()) {
                File parent = photoFile.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try {
                    photoFile.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                if (photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                    fileOutputStream.flush();
                }
            } catch (Exception e) {// 如果FileOutputStream出错，删除此文件
                // Any exception while opening or writing the stream deletes the partly written
                // file.
                photoFile.delete();
                e.printStackTrace();
            } finally {
                try {
                    fileOutputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Reverses bitmaptoString. Text that is not valid Base64 makes Base64.decode throw
     * IllegalArgumentException. Valid Base64 of non-image bytes makes decodeByteArray return null.
     */
    public static Bitmap stringToBitmap(String string) {
        Bitmap bitmap;
        byte[] bitmapArray;
        bitmapArray = Base64.decode(string, Base64.DEFAULT);
        bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                bitmapArray.length);
        return bitmap;
    }


}
