/*
 * Variant of ThermalSPRTOrder that stores width 69 as 64 and prints images as 24-dot dot-image
 * bands in 100-byte chunks, followed by the default line spacing. It ends jobs with two blank
 * lines and reports a close delay of 5000.
 */
package com.quanoro.mobile.print.printer.order.bill.thermal;

import android.graphics.Bitmap;

import com.quanoro.mobile.print.utils.GpUtils;
import com.quanoro.mobile.print.utils.PrinterFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * L51 版模板指令生成类
 */
public class ThermalSPRTL51Order extends ThermalSPRTOrder {


    @Override
    public void setWidth(int width) {
        // Because width 69 is stored as 64, every later use of width, including getPageWidth for
        // images, sees 64.
        if (width == 69) {
            width = 64;
        }
        super.setWidth(width);
    }

    @Override
    public ArrayList<List<Byte>> printBitmap(Bitmap bitmap, int type) {
        //L51版打印图片使用点阵打印模式
        ArrayList<List<Byte>> result = new ArrayList<>();
        ArrayList<Byte> printBytes = new ArrayList<>();
        // A 120x100 bitmap becomes 144x120: height rounds up to five 24-dot bands and width keeps
        // the ratio.
        int printBmpHeight = (bitmap.getHeight() + 23) / 24 * 24;
        int printBmpWidth = bitmap.getWidth() * printBmpHeight / bitmap.getHeight();
        if (printBmpWidth > 0 && printBmpHeight > 0) {
            Bitmap bmpGrey = GpUtils.toGrayscale(bitmap);
            Bitmap printBtmp = GpUtils.resizeImage(bmpGrey, printBmpWidth, printBmpHeight);
            byte[][] printPix = GpUtils.bitmapToBWPix2D(printBtmp, PrinterFactory.getPageWidth(width), type);
            GpUtils.addImpactBitImage(printPix, printBytes, printBmpHeight, 1);

            // Chunks are subList views of printBytes, each at most 100 bytes long.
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
    public ArrayList<Byte> printEndLine() {
        return addBlankLine(true, 2);
    }

    @Override
    public int getBleCloseDelayTime() {
        return 5000;
    }
}
