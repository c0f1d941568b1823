/*
 * Shrinks an image from an ImageSource into outputFile. The constructor decodes only the bounds to
 * get width and height. compress() turns them into an inSampleSize, decodes the image, rotates it
 * when ExifOrientation asks for it, encodes PNG or JPEG at quality 60 and writes the bytes out.
 * Every read opens a new stream from the source.
 */
package image.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 压缩核心类
 */
class ImageCompressor {

    private ImageSource source;
    private File outputFile;
    private int width;
    private int height;
    private boolean png;

    ImageCompressor(ImageSource source, File outputFile, boolean png) {
        this.outputFile = outputFile;
        this.source = source;
        this.png = png;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        InputStream boundsStream = source.openStream();
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            closeQuietly(boundsStream);
        }
        width = options.outWidth;
        height = options.outHeight;
    }

    // 旋转到正确的效果
    private Bitmap rotate(Bitmap bitmap, int rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // 计算压缩的大小(做个压缩处理)
    private int calculateSampleSize() {
        if (width % 2 == 1) width += 1;
        if (height % 2 == 1) height += 1;
        int lgMax = Math.max(width, height);
        int shtMin = Math.min(width, height);
        float scale = ((float) shtMin / lgMax);
        // Ratios from 9:16 up to square step on the long side: 4000x3000 gives scale 0.75 and
        // lgMax 4000, so 2. A long side of exactly 4990 falls through both bounded steps to 4990 /
        // 1280 = 3.
        if (scale <= 1 && scale > 0.5625) {
            if (lgMax < 1664) return 1;
            else if (lgMax < 4990) return 2;
            else if (lgMax > 4990 && lgMax < 10240) return 4;
            else {
                int multiple = lgMax / 1280;
                return multiple == 0 ? 1 : multiple;
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            // This range includes exactly 9:16, so 1920x1080 gives 1920 / 1280 = 1. A quotient of
            // 0 becomes 1.
            int multiple = lgMax / 1280;
            return multiple == 0 ? 1 : multiple;
        } else {
            // This equals shtMin / 1280 rounded up, so 1000x3000 gives ceil(3000 / 3840) = 1.
            return (int) Math.ceil(lgMax / (1280.0 / scale));
        }
    }

    // 开始压缩（返回文件，对象）
    File compress() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // BitmapFactory rounds inSampleSize down to a power of two, so a result of 3 decodes
            // at half size.
            options.inSampleSize = calculateSampleSize();
            InputStream input = source.openStream();
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(input, null, options);
            } finally {
                closeQuietly(input);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 要进行旋转
            if (ExifOrientation.SINGLE.needsRotation(source.openStream())) {
                int rotation = ExifOrientation.SINGLE.getRotation(source.openStream());
                bitmap = rotate(bitmap, rotation);
            }
            // 最终压缩的质量60
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 60, baos);
            // The bitmap must not be touched after recycle. PNG ignores the quality value.
            bitmap.recycle();
            FileOutputStream fileOutput = new FileOutputStream(outputFile);
            try {
                fileOutput.write(baos.toByteArray());
                fileOutput.flush();
            } finally {
                fileOutput.close();
            }
            baos.close();
            return outputFile;
        } catch (Throwable throwable) {
            // Rethrows the failure unwrapped, checked exceptions included. The throw only tells
            // the compiler that the method ends here.
            throw sneakyThrow(throwable);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    // 不包装，原样抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
