/*
 * Changes ThermalOrder's text and spacing output for one model. Bold moves from ESC ! to a
 * separate ESC E command, every line spacing is five units larger, and getBleCloseDelayTime
 * reports 2500.
 */
package com.quanoro.mobile.print.printer.order.bill.thermal;

import java.util.ArrayList;

public class ThermalFXXOrder extends ThermalOrder {

    @Override
    public ArrayList<Byte> setTextStyle(boolean isBold, boolean isBig) {
        ArrayList<Byte> mBytes = new ArrayList<>();
        mBytes.add((byte) 0x1B);
        mBytes.add((byte)0x21);
        // ESC ! gets 0x30 for big text and 0 otherwise, and its bold bit is never set here. A
        // requested line spacing of 24 goes out as 29.
        int result=(isBig?0x10:0x00)|(isBig?0x20:0x00);
        mBytes.add((byte) result);
        mBytes.add((byte)0x1B);
        mBytes.add((byte)0x45);
        mBytes.add(isBold?(byte) 0x01:(byte) 0x00);
        return mBytes;
    }

    @Override
    public ArrayList<Byte> setDefaultLineSpace() {
        return super.setDefaultLineSpace();
    }

    @Override
    public ArrayList<Byte> setLineSpace(float size) {
        return super.setLineSpace(5+size);
    }

    @Override
    public int getBleCloseDelayTime() {
        return 2500;
    }

}
