/*
 * Drives the scan flow end to end under Robolectric. The permission activity is built with a
 * "type" extra, and a camera grant makes it start MPScanActivity for a result, carrying that extra
 * along. A synthetic QR frame is then fed to the scanner, and the scanner's result is handed back
 * to the permission activity by hand. The entry and scanner activities are separate instances;
 * they are linked only by passing the started intent and the scanner's result between them.
 */
package com.quanoro.mobile.print.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * The camera is a device: a frame holding a QR code is fed to MPScanActivity, and its result
     * reaches AlphaScanPermissionActivity's caller.
     */
    @Test
    public void qrCodeFrameReturnsThroughPermissionActivity() throws Exception {
        Activity scanEntry = Robolectric.buildActivity(AlphaScanPermissionActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        ShadowActivity entry = shadowOf(scanEntry);
        // The camera is asked for first; granting it opens the scanner with the hint.
        entry.grantPermissions(Manifest.permission.CAMERA);
        // Calls the activity's permission callback directly with a granted CAMERA result, since no
        // system dialog runs in the test.
        scanEntry.onRequestPermissionsResult(4801, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scanIntent = entry.getNextStartedActivityForResult().intent;
        assertEquals(1, scanIntent.getIntExtra("type", 0));

        MPScanActivity scanner = Robolectric.buildActivity(MPScanActivity.class, scanIntent).setup().get();
        int size = 240;
        // The encoded JSON is the same text asserted at the end, so the test checks that the
        // payload passes through both activities unchanged.
        BitMatrix matrix = new QRCodeWriter().encode("{\"type\":[5],\"ip\":\"127.0.0.1\"}", BarcodeFormat.QR_CODE, size, size);
        // Builds a one-byte-per-pixel luminance frame in row-major order (index y * size + x).
        // Dark modules become 0 and light ones 255, so a 240x240 code gives 57600 bytes.
        byte[] frame = new byte[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                frame[y * size + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        scanner.onFrame(new byte[size * size], size, size); // an empty frame is skipped
        scanner.onFrame(frame, size, size);
        ShadowActivity scan = shadowOf(scanner);
        assertEquals(MPScanActivity.SCAN_RESULT_CODE, scan.getResultCode());

        // Replays the scanner's result code and intent into the entry activity, as if it had
        // returned from startActivityForResult. The started intent serves as the key of the
        // request.
        entry.receiveResult(scanIntent, scan.getResultCode(), scan.getResultIntent());
        assertEquals(MPScanActivity.SCAN_RESULT_CODE, entry.getResultCode());
        assertEquals("{\"type\":[5],\"ip\":\"127.0.0.1\"}", entry.getResultIntent().getStringExtra("data"));
    }
}
