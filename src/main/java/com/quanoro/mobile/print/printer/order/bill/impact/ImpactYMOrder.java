/*
 * Adapts ImpactOrder so that width 36 acts as a separate mode. A requested 33 is passed up as 36.
 * At width 36, feeding sends 27, 100, 7, bills end with two blank lines, and images use 8-row
 * bands with the thermal encoder. Text style always sends the mode byte plus the 28, 87 pair,
 * whatever the width.
 */
package com.quanoro.mobile.print.printer.order.bill.impact;

import android.graphics.Bitmap;

import com.quanoro.mobile.print.utils.GpUtils;
import com.quanoro.mobile.print.utils.PrinterFactory;

import java.util.ArrayList;
import java.util.List;

public class ImpactYMOrder extends ImpactOrder {
    @Override
    public ArrayList<Byte> setLineSpace(float flag) {
        return super.setLineSpace(flag);
    }

    @Override
    public ArrayList<Byte> feed() {
        if (this.width == 36) {
            ArrayList<Byte> bytes = new ArrayList<>(3);
            bytes.add((byte) 27);
            bytes.add((byte) 100);
            bytes.add((byte) 7);
            return bytes;
        } else {
            return super.feed();
        }
    }

    @Override
    public ArrayList<Byte> setTextStyle(boolean bold, boolean doubleHeight) {
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add((byte) 27);
        bytes.add((byte) 33);
        // Bold adds 8 and double height adds both 16 and 32, so bold alone gives 8 and bold double
        // height gives 56; the following 28, 87 byte is 1 only for double height.
        bytes.add((byte) ((bold ? 8 : 0) | (doubleHeight ? 16 : 0) | (doubleHeight ? 32 : 0)));

        if (doubleHeight) {
            bytes.add((byte) 28);
            bytes.add((byte) 87);
            bytes.add((byte) 1);
        } else {
            bytes.add((byte) 28);
            bytes.add((byte) 87);
            bytes.add((byte) 0);
        }
        return bytes;
    }

    @Override
    public ArrayList<Byte> printEndLine() {
        return this.width == 36 ? addBlankLine(true, 2) : super.printEndLine();
    }

    @Override
    public ArrayList<List<Byte>> printBitmap(Bitmap bm, int align) {
        ArrayList<List<Byte>> lines = new ArrayList<>();
        ArrayList<Byte> bytes = new ArrayList<>();
        // Height rounds up to a multiple of 8 at width 36 and to 24 otherwise, so a 200×50 image
        // becomes 224×56 or 288×72.
        int bitHeight = this.width == 36 ? (bm.getHeight() + 7) / 8 * 8 : (bm.getHeight() + 23) / 24 * 24;
        int bitWidth = bm.getWidth() * bitHeight / bm.getHeight();
        if (bitWidth > 0 && bitHeight > 0) {
            Bitmap resizeBitmap = GpUtils.resizeImage(GpUtils.toGrayscale(bm), bitWidth, bitHeight);
            byte[] bitmapData = GpUtils.bitmapToBWPix(resizeBitmap, PrinterFactory.getPageWidth(this.width), align);
            if (this.width == 36) {
                GpUtils.addThermalBitImage8(bitmapData, bytes, bitHeight);
            } else {
                GpUtils.addImpactBitImage(bitmapData, bytes, bitHeight, 0);
            }
            // Chunks are 100-byte views of the same encoded list, followed by the inherited
            // default line space.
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
    public void setWidth(int width) {
        // mm2pxRate is fixed at 6.67 for every width, and a width of 33 reaches the parent as 36.
        mm2pxRate = 6.67f;
        super.setWidth(width == 33 ? 36 : width);
    }


}
