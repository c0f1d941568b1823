/*
 * Default print order in which every formatting and content command returns an empty byte list. A
 * subclass only overrides the commands its printer supports, and the rest add nothing to the
 * output. Only initialize emits bytes, a fixed two-byte sequence. The Bluetooth getters give
 * default timings that subclasses can replace.
 */
package com.quanoro.mobile.print.printer.order;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class BasePrintOrder implements PrintOrder, IBluetooth{

    //纸长度
    protected int width;

    //mm转点的倍率
    protected float mm2pxRate = 7.18f;

    //字符点阵倍率 一行点数除以字符点阵（真实纸上字的倍率）
    protected float characterMultiple = 2f;

    @Override
    public ArrayList<Byte> initialize() {
        // Capacity 2 matches the two fixed bytes added below.
        ArrayList<Byte> list = new ArrayList<>(2);
        list.add((byte)0x1b);
        list.add((byte)0x40);
        return list;
    }


    @Override
    public ArrayList<Byte> setAlign(int direction) {
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<Byte> setTextStyle(boolean isBold, boolean isUnderLine) {
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<Byte> setFonts(int fonts) {
        return new ArrayList<>(0);
    }


    @Override
    public ArrayList<Byte> printText(String text) {
        return new ArrayList<>(0);
    }

    public ArrayList<Byte> printStartLine() {
        return new ArrayList<>(0);
    }

    public ArrayList<Byte> printEndLine() {
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<List<Byte>> printBitmap(Bitmap bitmap, int mode) {
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<Byte> cut() {
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<Byte> setDefaultLineSpace() {
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<Byte> setLineSpace(float rate) {
        return new ArrayList<>(0);
    }

    /**
     * Does nothing here; any extra command chunks passed in are ignored unless a subclass
     * overrides this method.
     */
    public void setExtraProtocol(List<List<Byte>> bytes) {

    }

    @Override
    public ArrayList<Byte> setLineConnection() {
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<Byte> feed() {
        return new ArrayList<>(0);
    }



    @Override
    public ArrayList<Byte> setPageConfig(int type) {
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<List<Byte>> printQRCode(String content, int mode) {
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<Byte> cancelBitmapMode() {
        return new ArrayList<>(0);
    }

    @Override
    public int getBleCloseDelayTime() {
        // Default close delay; BarPrintOrder lowers it to 1000.
        return 4000;
    }

    @Override
    public int getBleSendTimeSpan() {
        // Default gap between sends; BarPrintOrder uses 5.
        return 10;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * There is no setter for this rate here, so only subclasses change it; for example, 50 mm
     * times 7.18 gives about 359.
     */
    public float getMm2pxRate() {
        return mm2pxRate;
    }

    public float getCharacterMultiple() {
        return characterMultiple;
    }
}
