/*
 * Checks QRCodeUtil: a QR code it draws decodes with ZXing back to the same text, and text the
 * chosen format cannot hold yields null instead of a bitmap.
 */
package com.quanoro.mobile.print.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeUtilTest {

    /** The text of the code in a bitmap, as a scanner reads it. */
    public static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // ZXing reads packed ARGB ints, one per pixel, row by row.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        // MultiFormatReader tries the formats it knows and throws if no code is found.
        return new MultiFormatReader().decode(binary).getText();
    }

    @Test
    public void qrCodeDecodesBackToItsText() throws Exception {
        Bitmap qr = QRCodeUtil.createQRCode("销售单 No.20240501-7", 200, 200);
        assertEquals(200, qr.getWidth());
        assertEquals("销售单 No.20240501-7", decode(qr));
    }

    @Test
    public void textThatTheFormatCannotHoldGivesNull() {
        // EAN-13 takes digits only
        assertNull(QRCodeUtil.createQRCode("ABC", 200, 80, BarcodeFormat.EAN_13));
    }
}
