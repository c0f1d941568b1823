/*
 * Works like ImpactOrder except at width 33, where images are dropped and six blank lines end the
 * bill, and except that font numbers are remapped.
 */
package com.quanoro.mobile.print.printer.order.bill.impact;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 设定爱普生打印机命令
 */
public class ImpactEpsonOrder extends ImpactOrder {

    @Override
    public ArrayList<List<Byte>> printBitmap(Bitmap bm, int align) {
        return (this.width == 33) ? new ArrayList<>(0) : super.printBitmap(bm, align);
    }

    @Override
    public ArrayList<Byte> setFonts(int fonts) {
        // Maps font 2 to 1 and every other value, including 1, to 0, whereas the parent keeps 1
        // and 2 as given.
        switch (fonts) {
            case 1:
                fonts = 0;
                break;
            case 2:
                fonts = 1;
                break;
            default:
                fonts = 0;
                break;
        }
        ArrayList<Byte> bytes = new ArrayList<>(3);
        bytes.add((byte) 28);
        bytes.add((byte) 107);
        bytes.add((byte) fonts);
        return bytes;
    }

    @Override
    public ArrayList<Byte> printEndLine() {
        return (this.width == 33) ? addBlankLine(true, 6) : super.printEndLine();
    }

}
