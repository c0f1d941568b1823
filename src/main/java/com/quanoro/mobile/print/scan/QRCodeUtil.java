package com.quanoro.mobile.print.scan;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码/条码图片生成
 */
public class QRCodeUtil {

    /**
     * 生成二维码图片, or null when the text cannot be encoded.
     */
    public static Bitmap createQRCode(String text, int width, int height) {
        return createQRCode(text, width, height, BarcodeFormat.QR_CODE);
    }

    /**
     * 按格式生成码图片 (black on white, at least width by height), or null when zxing cannot encode
     * the text in that format.
     */
    public static Bitmap createQRCode(String text, int width, int height, BarcodeFormat format) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
