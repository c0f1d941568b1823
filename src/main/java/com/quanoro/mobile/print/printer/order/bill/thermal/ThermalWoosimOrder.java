/*
 * ThermalDSOrder variant that returns to ThermalOrder's single ESC ! text style without FS W. It
 * forces the line spacing at width 48 and ends jobs with two blank lines.
 */
package com.quanoro.mobile.print.printer.order.bill.thermal;

import java.util.ArrayList;

/**
 * WooSim 小票机模板指令生成类
 */
public class ThermalWoosimOrder extends ThermalDSOrder {


    @Override
    public ArrayList<Byte> setLineSpace(float size) {
        // At width 48, 1.8f narrows to a spacing byte of 1 whatever size is asked for.
        return super.setLineSpace(width == 48?1.8f:size);
    }

    @Override
    public ArrayList<Byte> setTextStyle(boolean isBold, boolean isBig) {
        ArrayList<Byte> mBytes = new ArrayList<>();
        mBytes.add((byte) 0x1B);
        mBytes.add((byte) 0x21);
        int result=(isBold?0x08:0x00)|(isBig?0x10:0x00)|(isBig?0x20:0x00);
        mBytes.add((byte) result);
        return mBytes;
    }

    @Override
    public ArrayList<Byte> printEndLine() {
        return addBlankLine(true, 2);
    }
}
