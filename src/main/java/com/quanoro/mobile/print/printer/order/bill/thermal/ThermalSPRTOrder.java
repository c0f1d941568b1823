/*
 * Command set that keeps ThermalOrder's image, spacing, alignment and cut output but sends no font
 * selection. It adds FS W to big text. QR codes use a GS w module width followed by a GS k form
 * whose data ends with a zero byte.
 */
package com.quanoro.mobile.print.printer.order.bill.thermal;

import android.graphics.Bitmap;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ThermalSPRTOrder extends ThermalOrder {

    @Override
    public ArrayList<List<Byte>> printBitmap(Bitmap bitmap, int type) {
        return super.printBitmap(bitmap, type);
    }

    @Override
    public ArrayList<Byte> setDefaultLineSpace() {
        return super.setDefaultLineSpace();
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
        // The FS W byte follows the big flag and comes after the parent's ESC ! bytes.
        ArrayList<Byte> mBytes = super.setTextStyle(isBold,isBig);
        mBytes.add((byte) 0x1C);
        mBytes.add((byte) 0x57);
        mBytes.add(isBig?(byte) 0x01:(byte) 0x00);
        return mBytes;
    }

    @Override
    public ArrayList<Byte> cut() {
        return super.cut();
    }

    @Override
    public ArrayList<List<Byte>> printQRCode(String content, int align) {
        // Two lists result: first the module width from setQRCodeWidth, then the header, GBK data
        // and 0x00 terminator.
        ArrayList<List<Byte>> result = new ArrayList<>();
        result.add(setQRCodeWidth());
        ArrayList<Byte> myArray = new ArrayList<>();
        byte[] byteInfo = new byte[5];
        byteInfo[0] = 0x1D;
        byteInfo[1] = 0x6B;
        byteInfo[2] = 0x20;
        byteInfo[3] = 0x00;
        byteInfo[4] = 0x04;

        for (byte b : byteInfo) {
            myArray.add(b);
        }
        byte[] cArray;
        try {
            cArray = content.getBytes("GBK");
            for (byte b : cArray) {
                myArray.add(b);
            }
            myArray.add((byte) 0x00);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        result.add(myArray);
        return result;
    }

    private ArrayList<Byte> setQRCodeWidth() {
        ArrayList<Byte> resultArr = new ArrayList<Byte>();
        // Module width is fixed at 4 whatever the page width.
        byte[] byteTS = {0x1D, 0x77, 0x04};
        for (byte b : byteTS) {
            resultArr.add(b);
        }
        return resultArr;
    }


}
