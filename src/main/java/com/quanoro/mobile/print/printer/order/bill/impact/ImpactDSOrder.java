/*
 * Turns receipt parts into printer byte commands, reusing ImpactOrder and changing only image
 * encoding, width handling and how the bill ends. A requested width of 33 is passed up as 36 with
 * a character multiple of 1.5. A width of 36 then selects 8-row image bands and six trailing blank
 * lines. Other widths use 24-row bands and add nothing at the end.
 */
package com.quanoro.mobile.print.printer.order.bill.impact;

import android.graphics.Bitmap;

import com.quanoro.mobile.print.utils.GpUtils;
import com.quanoro.mobile.print.utils.PrinterFactory;

import java.util.ArrayList;
import java.util.List;

public class ImpactDSOrder extends ImpactOrder {

    @Override
    public ArrayList<List<Byte>> printBitmap(Bitmap bm, int align) {
        ArrayList<List<Byte>> lines = new ArrayList<>();
        ArrayList<Byte> bytes = new ArrayList<>();

        // Height is rounded up to whole bands, 8 rows at width 36 and 24 otherwise, and width
        // keeps the ratio: a 200×50 image becomes 224×56 or 288×72.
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
            // Splits the encoded image into 100-byte subList views of one backing list, so 250
            // bytes give chunks of 100, 100 and 50.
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
        if (width == 33) {
            this.characterMultiple = 1.5f;
            width = 36;
        }
        super.setWidth(width);
    }

    @Override
    public ArrayList<Byte> printEndLine() {
        return this.width == 36 ? addBlankLine(true, 6) : new ArrayList<>(0);
    }

}
