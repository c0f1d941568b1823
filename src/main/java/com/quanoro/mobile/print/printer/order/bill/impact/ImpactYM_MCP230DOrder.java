/*
 * Treats the printer as width 36 whatever width is requested. Feeding sends 27, 100, 7, and bills
 * end with three blank lines. Images are packed in 8-row bands without grayscale conversion. Each
 * image ends with the 27, 50 bytes that this class returns as its default line space, where the
 * inherited method would return an empty list at width 36.
 */
package com.quanoro.mobile.print.printer.order.bill.impact;

import android.graphics.Bitmap;

import com.quanoro.mobile.print.utils.GpUtils;
import com.quanoro.mobile.print.utils.PrinterFactory;

import java.util.ArrayList;
import java.util.List;

public class ImpactYM_MCP230DOrder extends ImpactYMOrder {

    @Override
    public void setWidth(int width) {
        // Ignores the argument; 36 goes through ImpactYMOrder.setWidth, which also sets mm2pxRate.
        super.setWidth(36);
    }

    @Override
    public ArrayList<Byte> feed() {
        ArrayList<Byte> bytes = new ArrayList<>(3);
        bytes.add((byte) 27);
        bytes.add((byte) 100);
        bytes.add((byte) 7);
        return bytes;
    }

    @Override
    public ArrayList<Byte> printEndLine() {
        return addBlankLine(true, 3);
    }

    @Override
    public ArrayList<List<Byte>> printBitmap(Bitmap bm, int align) {
        ArrayList<List<Byte>> lines = new ArrayList<>();
        ArrayList<Byte> bytes = new ArrayList<>();
        // Height rounds up to a multiple of 8 and width follows the ratio, so 200×50 becomes
        // 224×56.
        int bitHeight = (bm.getHeight() + 7) / 8 * 8;
        int bitWidth = bm.getWidth() * bitHeight / bm.getHeight();
        if (bitWidth > 0 && bitHeight > 0) {
            // Unlike the parent class, this resizes the source bitmap as it is, with no grayscale
            // pass.
            Bitmap resizeBitmap = GpUtils.resizeImage(bm, bitWidth, bitHeight);
            byte[] bitmapData = GpUtils.bitmapToBWPix(resizeBitmap, PrinterFactory.getPageWidth(this.width), align);
            GpUtils.addThermalBitImage8(bitmapData, bytes, bitHeight);
            // A 250-byte encoding is sent as chunks of 100, 100 and 50.
            for (int i = 0; i < bytes.size(); ) {
                if (bytes.size() > i + 100) {
                    lines.add(bytes.subList(i, i + 100));
                    i += 100;
                } else {
                    lines.add(bytes.subList(i, bytes.size()));
                    break;
                }
            }

            lines.add(setDefaultLineSpace());
        }
        return lines;
    }

    @Override
    public ArrayList<Byte> setLineSpace(float flag) {
        return super.setLineSpace(flag);
    }

    @Override
    public ArrayList<Byte> setTextStyle(boolean bold, boolean doubleHeight) {
        return super.setTextStyle(bold, doubleHeight);
    }

    @Override
    public ArrayList<Byte> setDefaultLineSpace() {
        // Because this returns 27, 50 instead of nothing, the final entry of every printed image
        // carries these two bytes.
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add((byte) 27);
        bytes.add((byte) 50);
        return bytes;
    }

}
