/*
 * Fixes the width at 36 but still prints images in 24-row impact bands after enlarging them by
 * 1.3. Feeding sends 27, 100, 7, line spacing sends no bytes, and bills end with two blank lines.
 * Text style comes from ImpactYMOrder.
 */
package com.quanoro.mobile.print.printer.order.bill.impact;

import android.graphics.Bitmap;

import com.quanoro.mobile.print.utils.GpUtils;
import com.quanoro.mobile.print.utils.PrinterFactory;

import java.util.ArrayList;
import java.util.List;

public class ImpactYM_PP76DOrder extends ImpactYMOrder {

    @Override
    public void setWidth(int width) {
        // Any requested width is replaced by 36.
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
    public ArrayList<Byte> setLineSpace(float flag) {
        // Returns no bytes, so line-spacing requests have no effect here.
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<Byte> setTextStyle(boolean bold, boolean doubleHeight) {
        return super.setTextStyle(bold, doubleHeight);
    }

    @Override
    public ArrayList<Byte> printEndLine() {
        return addBlankLine(true, 2);
    }

    @Override
    public ArrayList<List<Byte>> printBitmap(Bitmap bm, int align) {
        ArrayList<List<Byte>> lines = new ArrayList<>();
        ArrayList<Byte> bytes = new ArrayList<>();

        // Scales up by 1.3 with truncation, so 200×50 becomes 260×65; the height then rounds to 72
        // and the width to 260×72/65 = 288.
        bm = GpUtils.resizeImage(bm, (int) (bm.getWidth() * 1.3f), (int) (bm.getHeight() * 1.3f));

        int bitHeight = (bm.getHeight() + 23) / 24 * 24;
        int bitWidth = bm.getWidth() * bitHeight / bm.getHeight();
        if (bitWidth > 0 && bitHeight > 0) {
            Bitmap resizeBitmap = GpUtils.resizeImage(bm, bitWidth, bitHeight);
            byte[] bitmapData = GpUtils.bitmapToBWPix(resizeBitmap, PrinterFactory.getPageWidth(this.width), align);
            // Uses the 24-row impact encoder even though the width is 36, where ImpactYMOrder
            // would choose the 8-row thermal one.
            GpUtils.addImpactBitImage(bitmapData, bytes, bitHeight, 0);
            for (int i = 0; i < bytes.size(); ) {
                if (bytes.size() > i + 100) {
                    lines.add(bytes.subList(i, i + 100));
                    i += 100;
                } else {
                    lines.add(bytes.subList(i, bytes.size()));
                    break;
                }
            }
            // Ends with the inherited setDefaultLineSpace, which gives an empty list when the
            // width is 33 or 36.
            lines.add(setDefaultLineSpace());
        }
        return lines;
    }

}
