/*
 * Base generator for thermal receipt printer commands. Each method turns one request (text style,
 * alignment, line spacing, font, feed, image or QR code) into ESC/POS bytes that subclasses reuse
 * or replace. Single commands come back as one byte list, while images and QR codes come back as a
 * list of byte lists that the caller sends in order. The inherited width field picks the QR module
 * size. Initialization, cut and text output are passed on to BillPrintOrder.
 */
package com.quanoro.mobile.print.printer.order.bill.thermal;

import android.graphics.Bitmap;

import com.quanoro.mobile.print.printer.order.bill.BillPrintOrder;
import com.quanoro.mobile.print.utils.GpUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 热敏小票机指令生成父类
 */
public class ThermalOrder extends BillPrintOrder {

    /**
     * GS ( k stores QR data. pL/pH hold the GBK byte count + 3 split into low and high bytes, so
     * 300 bytes give 0x2F, 0x01.
     */
    private List<Byte> getQRCodeStr(String msg) {

        List<Byte> mBytes = new ArrayList<>();

        byte[] qrByte = new byte[8];
        qrByte[0] = 0x1D;
        qrByte[1] = 0x28;
        qrByte[2] = 0x6B;
        // The extra 3 counts the three bytes 0x31 0x50 0x30 that sit before the data, so for "AB"
        // pL is 5 and pH is 0.
        qrByte[3] = (byte) ((msg.getBytes(Charset.forName("GBK")).length + 3) % 256);
        qrByte[4] = (byte) ((msg.getBytes(Charset.forName("GBK")).length + 3) / 256);
        qrByte[5] = 0x31;
        qrByte[6] = 0x50;
        qrByte[7] = 0x30;

        for (byte b : qrByte) {
            mBytes.add(b);
        }

        byte[] nrTemp = new byte[0];
        try {
            nrTemp = msg.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        for (byte b : nrTemp) {
            mBytes.add(b);
        }
        return mBytes;
    }


    @Override
    public ArrayList<Byte> feed() {
        ArrayList<Byte> result = new ArrayList<>();
        result.add((byte) 0x1B);
        result.add((byte) 0x64);
        // ESC d with 2 feeds two lines; several subclasses send 1 instead.
        result.add((byte) 0x02);
        return result;
    }

    @Override
    public ArrayList<Byte> initialize() {
        return super.initialize();
    }

    @Override
    public ArrayList<Byte> setLineSpace(float size) {
        ArrayList<Byte> res = new ArrayList<>(3);
        res.add((byte) 0x1B);
        res.add((byte) 0x33);
        // The float is narrowed to a byte through int, so 30.7 becomes 30 and 300 wraps to 44.
        res.add((byte) size);
        return res;
    }

    @Override
    public ArrayList<Byte> setAlign(int align) {
        ArrayList<Byte> res = new ArrayList<>();
        res.add((byte) 0x1B);
        res.add((byte) 0x61);
        // align is sent as given; ESC a reads 0, 1 and 2 as left, center and right.
        res.add((byte) align);
        return res;
    }

    @Override
    public ArrayList<List<Byte>> printBitmap(Bitmap bitmap, int type) {
        ArrayList<List<Byte>> result = new ArrayList<>();
        List<Byte> printBytes = new ArrayList<>();
        // Width is padded up to whole bytes of 8 dots and height is scaled to match, so 203x100
        // becomes 208x102.
        int printBmpWidth = (bitmap.getWidth() + 7) / 8 * 8;
        int printBmpHeight = bitmap.getHeight() * printBmpWidth / bitmap.getWidth();
        if (printBmpWidth > 0 && printBmpHeight > 0) {
            Bitmap bmpGrey = GpUtils.toGrayscale(bitmap);
            Bitmap printBtmp = GpUtils.resizeImage(bmpGrey, printBmpWidth, printBmpHeight);
            byte[] printPix = GpUtils.bitmapToBWPix(printBtmp);
            // lineBytes is the pixel array length divided by the padded width, and it fills the
            // yL/yH row count of the GS v 0 header. Width/8 gives the bytes per row, so 208 dots
            // give 26, 0.
            int lineBytes = printPix.length / printBmpWidth;

            printBytes.add((byte) 0x1D);
            printBytes.add((byte) 0x76);
            printBytes.add((byte) 0x30);
            printBytes.add((byte) 0x00);
            printBytes.add((byte) ((printBmpWidth / 8) % 256));
            printBytes.add((byte) ((printBmpWidth / 8) / 256));
            printBytes.add((byte) (lineBytes % 256));
            printBytes.add((byte) (lineBytes / 256));

            GpUtils.addBitImage(printPix, printBytes);
            // Unlike the banded subclasses, the whole raster goes out as one list with no
            // chunking.
            result.add(printBytes);
        }
        return result;
    }

    @Override
    public ArrayList<Byte> setTextStyle(boolean isBold, boolean isBig) {
        ArrayList<Byte> mBytes = new ArrayList<>();
        mBytes.add((byte) 0x1B);
        mBytes.add((byte) 0x21);
        // ESC ! bits are 0x08 for bold and 0x10 plus 0x20 for big text, so bold big text sends
        // 0x38.
        int result = (isBold ? 0x08 : 0x00) | (isBig ? 0x10 : 0x00) | (isBig ? 0x20 : 0x00);
        mBytes.add((byte) result);
        return mBytes;
    }

    @Override
    public ArrayList<Byte> setFonts(int font) {
        // Font numbers outside 1..2 fall back to 1, so 0 and 3 both send 1.
        if (font < 1 || font > 2) {
            font = 1;
        }
        ArrayList<Byte> res = new ArrayList<>();
        res.add((byte) 0x1C);
        res.add((byte) 0x6B);
        res.add((byte) font);
        return res;
    }

    @Override
    public ArrayList<Byte> cut() {
        return super.cut();
    }


    @Override
    public ArrayList<Byte> printText(String content) {
        return super.printText(content);
    }

    @Override
    public ArrayList<Byte> printStartLine() {
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<Byte> printEndLine() {
        return addBlankLine(true, 1);
    }

    @Override
    public ArrayList<List<Byte>> printQRCode(String content, int align) {
        ArrayList<List<Byte>> res = new ArrayList<>();
        // Three lists are built in the order the printer expects: module size, the data stored by
        // getQRCodeStr, then the print command.
        byte qrsize = getQRSize();
        byte[] sizeList = new byte[8];
        sizeList[0] = 0x1D;
        sizeList[1] = 0x28;
        sizeList[2] = 0x6B;
        sizeList[3] = 0x03;
        sizeList[4] = 0x00;
        sizeList[5] = 0x31;
        sizeList[6] = 0x43;
        sizeList[7] = qrsize;

        ArrayList<Byte> sizeByte = new ArrayList<>();
        for (byte b : sizeList) {
            sizeByte.add(b);
        }
        res.add(sizeByte);
        res.add(getQRCodeStr(content));

        ArrayList<Byte> mArrays = new ArrayList<>();
        byte[] byteInfo2 = new byte[8];
        byteInfo2[0] = 0x1D;
        byteInfo2[1] = 0x28;
        byteInfo2[2] = 0x6B;
        byteInfo2[3] = 0x03;
        byteInfo2[4] = 0x00;
        byteInfo2[5] = 0x31;
        byteInfo2[6] = 0x51;
        byteInfo2[7] = 0x30;

        for (byte b : byteInfo2) {
            mArrays.add(b);
        }
        res.add(mArrays);
        return res;
    }


    private byte getQRSize() {
        // Module size grows with width: 48 gives 5, 69 gives 7, and any other width gives 4.
        if (width == 48) {
            return 0x05;
        } else if (width == 69) {
            return 0x07;
        }
        return 0x04;
    }

    @Override
    public int getBleSendTimeSpan() {
        return 10;
    }

}
