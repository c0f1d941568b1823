/*
 * Encodes text to GBK bytes for bill-mode printing and supplies the command byte lists this mode
 * uses. Several commands return empty lists, so nothing is sent for them; a few return fixed byte
 * sequences; the rest defer to BasePrintOrder.
 */
package com.quanoro.mobile.print.printer.order.bill;

import android.graphics.Bitmap;

import com.quanoro.mobile.print.printer.order.BasePrintOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单打印模式
 */

public class BillPrintOrder extends BasePrintOrder {
    @Override
    public ArrayList<Byte> printText(String text) {
        try {
            ArrayList<Byte> ret = new ArrayList<>();
            // GBK gives one byte per ASCII character and two per Chinese character; any failure
            // returns an empty list, so that text prints nothing.
            byte[] output = text.getBytes("GBK");
            for (byte b : output) {
                ret.add(b);
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<Byte>(0);
        }
    }

    protected ArrayList<Byte> addBlankLine(boolean needMute, int feeds) {
        // Same blank-line text as BillOrderCreatorFactory.addBlankLine, returned already encoded
        // through printText.
        StringBuilder textBuilder = new StringBuilder();
        for (int i = 0; i < feeds; i++) {
            if (needMute) {
                textBuilder.append("          ");
            }
            textBuilder.append("\n");
        }
        return printText(textBuilder.toString());
    }

    @Override
    public ArrayList<Byte> setPageConfig(int pageConfig) {
        // This mode sends no bytes here, and the same holds for cancelBitmapMode,
        // setLineConnection and feed.
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<Byte> cancelBitmapMode() {
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<Byte> setDefaultLineSpace() {
        // A fixed two-byte command in a new list on each call, so callers can append to it safely.
        ArrayList<Byte> result = new ArrayList<>();
        result.add((byte) 0x1B);
        result.add((byte) 0x32);
        return result;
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
    public ArrayList<Byte> initialize() {
        ArrayList<Byte> ret = new ArrayList<>(2);
        ret.add((byte) 0x1B);
        ret.add((byte) 0x40);
        return ret;
    }

    @Override
    public ArrayList<Byte> cut() {
        // A fixed three-byte command in a new list on each call.
        ArrayList<Byte> ret = new ArrayList<>();
        ret.add((byte) 0x1D);
        ret.add((byte) 0x56);
        ret.add((byte) 0);
        return ret;
    }

    @Override
    public ArrayList<List<Byte>> printBitmap(Bitmap bitmap, int align) {
        // This and the overrides below only forward to BasePrintOrder, so bitmaps, QR codes,
        // fonts, alignment, line spacing and text style behave as in the base class.
        return super.printBitmap(bitmap, align);
    }

    @Override
    public ArrayList<Byte> printStartLine() {
        return super.printStartLine();
    }

    @Override
    public ArrayList<Byte> printEndLine() {
        return super.printEndLine();
    }

    @Override
    public ArrayList<List<Byte>> printQRCode(String content, int qrCodeSize) {
        return super.printQRCode(content, qrCodeSize);
    }

    @Override
    public ArrayList<Byte> setFonts(int fontType) {
        return super.setFonts(fontType);
    }

    @Override
    public ArrayList<Byte> setAlign(int textAlign) {
        return super.setAlign(textAlign);
    }

    @Override
    public ArrayList<Byte> setLineSpace(float lineSize) {
        return super.setLineSpace(lineSize);
    }

    @Override
    public ArrayList<Byte> setTextStyle(boolean showBold, boolean needWrap) {
        return super.setTextStyle(showBold, needWrap);
    }

}
