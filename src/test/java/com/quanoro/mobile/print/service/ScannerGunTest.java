package com.quanoro.mobile.print.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.quanoro.mobile.print.utils.MPPrinterUtils;

import me.box.plugin.printing.example.FlutterHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The test plays the Dart side: it asks the plugin to reconnect the saved gun, the gun (a
 * Robolectric Bluetooth socket) sends a code, and Dart receives it as scannerGunDidReceiveCode.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerGunTest {

    private static final String GUN = "00:11:22:33:44:66";

    @Test
    public void gunCodeReachesDart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(GUN)).setName("Gun");
        MPPrinterUtils.setPrinterInfo(app, 4, "Gun", GUN, 0);
        MPPrinterUtils.clearPrinterGunInfo(null);

        FlutterHost host = new FlutterHost();
        host.answers.put("scannerGunDidReceiveCode", "");
        host.call("connectLastScannerGunIfNeeded", null);
        for (int i = 0; i < 1000 && MPPrinterUtils.getPrinterGunInfo() == null; i++) idle();
        assertEquals("Gun", MPPrinterUtils.getPrinterGunInfo().name);

        BluetoothSocket gun = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(GUN)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowOf(gun).getInputStreamFeeder().write("6901234567892\r\n".getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 1000 && host.requests.isEmpty(); i++) idle();
        assertEquals("6901234567892", host.requests.get(0).arguments);

        // A PDA's built-in scanner broadcasts its codes; initScanners registered the receivers.
        app.sendBroadcast(new Intent("com.barcode.sendBroadcast").putExtra("BARCODE", "A-42"));
        for (int i = 0; i < 1000 && host.requests.size() < 2; i++) idle();
        assertEquals("A-42", host.requests.get(1).arguments);
        assertEquals("scannerGunDidReceiveCode", host.requests.get(1).method);
        host.settle();
        assertEquals("each code reaches Dart once", 2, host.requests.size());
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        Thread.sleep(10);
    }
}
