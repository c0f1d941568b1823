package com.quanoro.mobile.print.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片转打印机点阵数据
 * <p>
 * Pixel arrays hold one byte per pixel, row by row. In the black-and-white forms 1 is a printed
 * (dark) dot and 0 is paper; a pixel is dark when its grey level, blended over white paper by its
 * alpha, is below 128.
 */
public class GpUtils {

    /**
     * 灰度图. A null bitmap gives null.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        if (bmpOriginal == null) {
            return null;
        }
        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();
        int[] pixels = new int[width * height];
        bmpOriginal.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int grey = grey(pixels[i]);
            pixels[i] = 0xFF000000 | (grey << 16) | (grey << 8) | grey;
        }
        Bitmap bmpGrey = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmpGrey.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmpGrey;
    }

    /**
     * 缩放到指定宽高. A null bitmap gives null.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * 黑白点阵: width * height bytes, 1 for a dark pixel. A null bitmap gives an empty array.
     */
    public static byte[] bitmapToBWPix(Bitmap mBitmap) {
        if (mBitmap == null) {
            return new byte[0];
        }
        return bitmapToBWPix(mBitmap, mBitmap.getWidth(), 0);
    }

    /**
     * 黑白点阵 placed in a row of pageWidth dots: pageWidth * height bytes. align 0 puts the image
     * at the left, 1 in the centre and 2 at the right; dots outside the page are dropped. A null
     * bitmap gives an empty array.
     */
    public static byte[] bitmapToBWPix(Bitmap mBitmap, int pageWidth, int align) {
        if (mBitmap == null) {
            return new byte[0];
        }
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        int offset = align == 1 ? (pageWidth - width) / 2 : align == 2 ? pageWidth - width : 0;
        int[] pixels = new int[width * height];
        mBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[pageWidth * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int px = x + offset;
                if (px >= 0 && px < pageWidth && grey(pixels[y * width + x]) < 128) {
                    data[y * pageWidth + px] = 1;
                }
            }
        }
        return data;
    }

    /**
     * 标签点阵: width * height bytes. A dark pixel gives 1 ^ polarity, paper gives polarity: CPCL
     * CG prints 1 bits (polarity 0), TSPL BITMAP prints 0 bits (polarity 1). A null bitmap gives an
     * empty array.
     */
    public static byte[] bitmapToPix(Bitmap mBitmap, byte polarity) {
        byte[] data = bitmapToBWPix(mBitmap);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ polarity);
        }
        return data;
    }

    /**
     * The same dots as bitmapToBWPix(Bitmap, int, int), one array per row: [row][column].
     */
    public static byte[][] bitmapToBWPix2D(Bitmap mBitmap, int pageWidth, int align) {
        byte[] pix = bitmapToBWPix(mBitmap, pageWidth, align);
        int height = mBitmap == null ? 0 : mBitmap.getHeight();
        byte[][] rows = new byte[height][pageWidth];
        for (int y = 0; y < height; y++) {
            System.arraycopy(pix, y * pageWidth, rows[y], 0, pageWidth);
        }
        return rows;
    }

    /**
     * Packs 8 pixels into each byte, the first pixel in the high bit, row after row. The rows must
     * be whole bytes wide; a short last byte is padded with 0 bits.
     */
    public static void addBitImage(byte[] pix, List<Byte> out) {
        for (int i = 0; i < pix.length; i += 8) {
            int b = 0;
            for (int k = 0; k < 8; k++) {
                b <<= 1;
                if (i + k < pix.length && pix[i + k] != 0) {
                    b |= 1;
                }
            }
            out.add((byte) b);
        }
    }

    /**
     * 24 点行位图 from a one-dimensional array of height rows (width = pix.length / height).
     */
    public static void addImpactBitImage(byte[] pix, ArrayList<Byte> out, int height, int mode) {
        int width = height > 0 ? pix.length / height : 0;
        byte[][] rows = new byte[height][width];
        for (int y = 0; y < height; y++) {
            System.arraycopy(pix, y * width, rows[y], 0, width);
        }
        addImpactBitImage(rows, out, height, mode);
    }

    /**
     * 24 点行位图 from pix[row][column]. Line spacing is set to 24 (ESC 3 24), then every band of
     * 24 rows goes out as ESC * m nL nH with 3 bytes per column (top dot in the high bit) and a
     * line feed. mode 0 (impact, ESC/P 24-pin) uses m = 39, 180 dpi; mode 1 (thermal ESC/POS)
     * uses m = 33, 24-dot double density. Rows past the array print as paper.
     */
    public static void addImpactBitImage(byte[][] pix, ArrayList<Byte> out, int height, int mode) {
        int width = pix.length > 0 ? pix[0].length : 0;
        out.add((byte) 0x1B);
        out.add((byte) 0x33);
        out.add((byte) 24);
        for (int top = 0; top < height; top += 24) {
            out.add((byte) 0x1B);
            out.add((byte) 0x2A);
            out.add((byte) (mode == 0 ? 39 : 33));
            out.add((byte) (width % 256));
            out.add((byte) (width / 256));
            for (int x = 0; x < width; x++) {
                for (int k = 0; k < 3; k++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int y = top + k * 8 + bit;
                        b <<= 1;
                        if (y < pix.length && pix[y][x] != 0) {
                            b |= 1;
                        }
                    }
                    out.add((byte) b);
                }
            }
            out.add((byte) 0x0A);
        }
    }

    /**
     * 8 点行位图 from height rows (width = pix.length / height): line spacing 16/144 inch, the
     * height of 8 pins 1/72 inch apart (ESC 3 16), then every band of 8 rows as ESC * 1 nL nH
     * (8-dot double density) with one byte per column (top dot in the high bit) and a line feed.
     */
    public static void addThermalBitImage8(byte[] pix, ArrayList<Byte> out, int height) {
        int width = height > 0 ? pix.length / height : 0;
        out.add((byte) 0x1B);
        out.add((byte) 0x33);
        out.add((byte) 16);
        for (int top = 0; top < height; top += 8) {
            out.add((byte) 0x1B);
            out.add((byte) 0x2A);
            out.add((byte) 1);
            out.add((byte) (width % 256));
            out.add((byte) (width / 256));
            for (int x = 0; x < width; x++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int y = top + bit;
                    b <<= 1;
                    if (y < height && pix[y * width + x] != 0) {
                        b |= 1;
                    }
                }
                out.add((byte) b);
            }
            out.add((byte) 0x0A);
        }
    }

    // 灰度值, blended over white paper by the pixel's alpha
    private static int grey(int argb) {
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        int grey = (r * 299 + g * 587 + b * 114) / 1000;
        return 255 - (255 - grey) * a / 255;
    }
}
