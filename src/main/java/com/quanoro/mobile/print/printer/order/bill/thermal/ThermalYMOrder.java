/*
 * ThermalOrder variant that adds FS W to big text, stores width 69 as 64, and ends jobs with four
 * blank lines at widths 32, 48 and 64.
 */
package com.quanoro.mobile.print.printer.order.bill.thermal;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ThermalYMOrder extends ThermalOrder {

    @Override
    public ArrayList<Byte> setTextStyle(boolean isBold, boolean isBig) {

        ArrayList<Byte> mBytes = super.setTextStyle(isBold,isBig);
        mBytes.add((byte) 0x1C);
        mBytes.add((byte) 0x57);
        mBytes.add(isBig?(byte) 0x01:(byte) 0x00);
        return mBytes;
    }

    @Override
    public ArrayList<List<Byte>> printBitmap(Bitmap bitmap, int type) {
        return super.printBitmap(bitmap, type);
    }

    @Override
    public ArrayList<Byte> initialize() {
        return super.initialize();
    }

    @Override
    public ArrayList<Byte> printEndLine() {

        ArrayList<Byte> endBlock = new ArrayList<>(0);
        // Widths 48, 64 and 32 all get four blank lines; any other width falls back to
        // ThermalOrder's single blank line.
        if (width == 48) {
            endBlock.addAll(addBlankLine(true, 4));
        } else if (width == 64) {
            endBlock.addAll(addBlankLine(true, 4));
        } else if (width == 32) {
            endBlock.addAll(addBlankLine(true, 4));
        } else {
            endBlock = super.printEndLine();
        }

        return endBlock;
    }

    @Override
    public void setWidth(int width) {
        // Once stored as 64, width 69 also gets the four-line ending.
        if (width == 69) {
            width = 64;
        }
        super.setWidth(width);
    }
}
