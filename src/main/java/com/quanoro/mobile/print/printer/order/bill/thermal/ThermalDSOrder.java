/*
 * Thermal command set shared by several models. Feed advances one line, font selection sends
 * nothing, and big text also sets the FS W size. Images are sent as 24-dot dot-image bands split
 * into 100-byte chunks, followed by the default line-spacing bytes.
 */
package com.quanoro.mobile.print.printer.order.bill.thermal;

import android.graphics.Bitmap;

import com.quanoro.mobile.print.utils.GpUtils;
import com.quanoro.mobile.print.utils.PrinterFactory;

import java.util.ArrayList;
import java.util.List;

public class ThermalDSOrder extends ThermalOrder {

    @Override
    public ArrayList<Byte> feed() {
        ArrayList<Byte> result = new ArrayList<>();
        result.add((byte) 0x1B);
        result.add((byte) 0x64);
        result.add((byte) 0x01);
        return result;
    }

    @Override
    public ArrayList<Byte> setTextStyle(boolean isBold, boolean isBig) {
        // The parent's ESC ! style comes first, and the FS W byte follows the big flag as 1 or 0.
        ArrayList<Byte> mBytes = super.setTextStyle(isBold,isBig);
        mBytes.add((byte) 0x1C);
        mBytes.add((byte) 0x57);
        mBytes.add(isBig?(byte) 0x01:(byte) 0x00);
        return mBytes;
    }

    @Override
    public ArrayList<Byte> setFonts(int font) {
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<List<Byte>> printBitmap(Bitmap bitmap, int type) {
        ArrayList<List<Byte>> result = new ArrayList<>();
        ArrayList<Byte> printBytes = new ArrayList<>();
        // Rounding height up to a multiple of 24 and scaling width keeps the aspect ratio, so
        // 30x10 becomes 72x24.
        int printBmpHeight = (bitmap.getHeight() + 23) / 24 * 24;
        int printBmpWidth = bitmap.getWidth()* printBmpHeight/bitmap.getHeight();
        if (printBmpWidth > 0 && printBmpHeight > 0) {
            Bitmap bmpGrey = GpUtils.toGrayscale(bitmap);
            Bitmap printBtmp = GpUtils.resizeImage(bmpGrey, printBmpWidth, printBmpHeight);
            byte[][] printPix = GpUtils.bitmapToBWPix2D(printBtmp, PrinterFactory.getPageWidth(width), type);
            GpUtils.addImpactBitImage(printPix, printBytes, printBmpHeight,1);

            // Chunks of at most 100 bytes are subList views into printBytes. A 205-byte image
            // gives 100, 100 and 5.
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

}
