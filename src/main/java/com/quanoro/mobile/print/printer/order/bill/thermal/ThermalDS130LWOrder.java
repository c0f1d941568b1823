/*
 * Builds thermal printer byte commands on top of ThermalOrder. Initialization gains a left-margin
 * command at width 32. Images go out as 24-dot-tall dot-image bands cut into 100-byte chunks. Big
 * text also gets an FS W size byte, feed advances one line, and no end-line bytes are sent. Each
 * method returns a new list for the caller to queue in order.
 */
package com.quanoro.mobile.print.printer.order.bill.thermal;

import android.graphics.Bitmap;

import com.quanoro.mobile.print.utils.GpUtils;
import com.quanoro.mobile.print.utils.PrinterFactory;

import java.util.ArrayList;
import java.util.List;

public class ThermalDS130LWOrder extends ThermalOrder {

    @Override
    public ArrayList<Byte> initialize() {
        ArrayList<Byte> result = super.initialize();
        // GS L reads the margin as nL + nH*256, so 0x5A, 0x00 sets 90. Other widths keep the
        // parent's initialization unchanged.
        if (width == 32) {
            // 32 宽度下追加 GS L 左边距指令
            result.add((byte) 0x1D);
            result.add((byte) 0x4C);
            result.add((byte) 0x5A);
            result.add((byte) 0x00);
        }
        return result;
    }

    @Override
    public ArrayList<List<Byte>> printBitmap(Bitmap bitmap, int type) {
        ArrayList<List<Byte>> result = new ArrayList<>();
        ArrayList<Byte> printBytes = new ArrayList<>();
        // Height is rounded up to whole 24-dot bands and width is scaled by the same ratio, so a
        // 200x50 bitmap becomes 288x72. The height must be non-zero, because the division runs
        // before the size check.
        int printBmpHeight = (bitmap.getHeight() + 23) / 24 * 24;
        int printBmpWidth = bitmap.getWidth()* printBmpHeight/bitmap.getHeight();

        if (printBmpWidth > 0 && printBmpHeight > 0) {
            //彩色图片转为灰白色
            Bitmap bmpGrey = GpUtils.toGrayscale(bitmap);
            //将图片调整为可打印的size
            Bitmap printBtmp = GpUtils.resizeImage(bmpGrey, printBmpWidth, printBmpHeight);
            //图片转二维数组颜色值
            byte[][] printPix = GpUtils.bitmapToBWPix2D(printBtmp, PrinterFactory.getPageWidth(width), type);
            //二维数组转可打印的byte[]数组
            GpUtils.addImpactBitImage(printPix, printBytes, printBmpHeight,1);

            // The chunks are subList views of printBytes, so printBytes must not change
            // afterwards. A 250-byte image gives chunks of 100, 100 and 50.
            int k = printBytes.size();
            for (int i = 0; i < k; i += 100) {
                if (k > i + 100) {
                    result.add(printBytes.subList(i, i + 100));
                } else {
                    result.add(printBytes.subList(i, k));
                }
            }

            result.add(setDefaultLineSpace());
        }

        return result;
    }

    @Override
    public ArrayList<Byte> setTextStyle(boolean isBold, boolean isBig) {
        ArrayList<Byte> mBytes = super.setTextStyle(isBold, isBig);
        mBytes.add((byte) 0x1C);
        mBytes.add((byte) 0x57);
        mBytes.add(isBig?(byte) 0x01:(byte) 0x00);
        return mBytes;
    }

    @Override
    public ArrayList<Byte> setFonts(int font) {
        return super.setFonts(font);
    }

    @Override
    public ArrayList<Byte> feed() {
        ArrayList<Byte> result = new ArrayList<>();
        result.add((byte) 0x1B);
        result.add((byte) 0x64);
        result.add((byte) 0x01);
        return result;
    }

    @Override
    public ArrayList<Byte> printEndLine() {
        return new ArrayList<>(0);
    }

}
