/*
 * Variant that keeps ThermalOrder's spacing, alignment, image and cut commands but sends no font
 * selection. It sets text style with ESC E for bold plus GS ! for size.
 */
package com.quanoro.mobile.print.printer.order.bill.thermal;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ThermalOtherOrder extends ThermalOrder {

    @Override
    public ArrayList<Byte> initialize() {
        return super.initialize();
    }

    @Override
    public ArrayList<List<Byte>> printBitmap(Bitmap bitmap, int type) {
        return super.printBitmap(bitmap, type);
    }

    @Override
    public ArrayList<Byte> setDefaultLineSpace() {
        return super.setDefaultLineSpace();
    }

    @Override
    public ArrayList<Byte> setLineSpace(float size) {
        return super.setLineSpace(size);
    }

    @Override
    public ArrayList<Byte> setAlign(int align) {
        return super.setAlign(align);
    }

    @Override
    public ArrayList<Byte> setFonts(int font) {
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<Byte> setTextStyle(boolean isBold, boolean isBig) {
        // Bold and size go out as separate commands, so each can change on its own.
        ArrayList<Byte> mBytes = new ArrayList<>();
        mBytes.add((byte) 0x1B);
        mBytes.add((byte)0x45);
        mBytes.add(isBold?(byte) 0x01:(byte) 0x00);

        mBytes.add((byte)0x1D);
        mBytes.add((byte)0x21);
        // GS ! gets 0x11 for big text, doubling both width and height, and 0 otherwise.
        int result=(isBig?0x10:0x00)|(isBig?0x01:0x00);
        mBytes.add((byte) result);

        return mBytes;
    }

    @Override
    public ArrayList<Byte> cut() {
        return super.cut();
    }
}
