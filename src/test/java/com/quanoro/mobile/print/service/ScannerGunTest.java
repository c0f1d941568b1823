/*
 * Checks that scanned codes reach the Dart side, which FlutterHost records as method calls in
 * host.requests. Each test saves a gun as printer info of type 4, clears the cached gun, calls
 * connectLastScannerGunIfNeeded and waits for the connection. The classic test feeds bytes into a
 * Robolectric RFCOMM socket and then sends a scanner broadcast. The BLE test plays the GATT
 * callbacks by hand. The Bluetooth managers outlive each test, so the @After hook stops the
 * service to reset that shared state.
 */
package com.quanoro.mobile.print.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.quanoro.mobile.print.utils.MPPrinterUtils;

import me.box.plugin.printing.example.FlutterHost;

import org.junit.After;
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

    /**
     * MAC address of the simulated classic gun. The same address names the shadow device, the
     * saved printer info and the socket that is fed below.
     */
    private static final String GUN = "00:11:22:33:44:66";

    /** The managers live for the whole run, so each test starts with no gun connected. */
    @After
    public void disconnectGun() {
        // Stopping the service drops any connected gun, so the next test starts its connection
        // from nothing.
        MPBluetoothManager.getBluetoothManager().getBluetoothService(null, 1).stop();
    }

    @Test
    public void gunCodeReachesDart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(GUN)).setName("Gun");
        // The saved entry is what the reconnect looks for. Clearing the gun info afterwards means
        // the wait loop below can only end on a fresh connection.
        MPPrinterUtils.setPrinterInfo(app, 4, "Gun", GUN, 0);
        MPPrinterUtils.clearPrinterGunInfo(null);

        FlutterHost host = new FlutterHost();
        // Gives FlutterHost a reply for scannerGunDidReceiveCode. Each call still lands in
        // host.requests, which the asserts read.
        host.answers.put("scannerGunDidReceiveCode", "");
        host.call("connectLastScannerGunIfNeeded", null);
        // Polls up to 1000 times until the gun info appears. Each round advances the main looper
        // by 20 ms and sleeps 10 ms of real time, so work on other threads can also progress.
        for (int i = 0; i < 1000 && MPPrinterUtils.getPrinterGunInfo() == null; i++) idle();
        assertEquals("Gun", MPPrinterUtils.getPrinterGunInfo().name);

        BluetoothSocket gun = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(GUN)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The trailing CR LF is absent from the expected code, so the assertion also checks that
        // the line ending is stripped before the code reaches Dart.
        shadowOf(gun).getInputStreamFeeder().write("6901234567892\r\n".getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 1000 && host.requests.isEmpty(); i++) idle();
        assertEquals("6901234567892", host.requests.get(0).arguments);

        // A PDA's built-in scanner broadcasts its codes; initScanners registered the receivers.
        app.sendBroadcast(new Intent("com.barcode.sendBroadcast").putExtra("BARCODE", "A-42"));
        // Waits for a second request, the one carrying the broadcast's code.
        for (int i = 0; i < 1000 && host.requests.size() < 2; i++) idle();
        assertEquals("A-42", host.requests.get(1).arguments);
        assertEquals("scannerGunDidReceiveCode", host.requests.get(1).method);
        host.settle();
        // Settling first and then counting exactly two shows that neither code was sent to Dart
        // twice.
        assertEquals("each code reaches Dart once", 2, host.requests.size());
    }

    /** A saved CT1602 (BLE) gun, reconnected with no connect screen open, turns its code notifications on. */
    @Test
    public void bleGunCodeReachesDart() throws Exception {
        String mac = "00:11:22:33:44:77";
        BluetoothAdapter.getDefaultAdapter().enable();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName("CT1602-A");
        MPPrinterUtils.setPrinterInfo(RuntimeEnvironment.getApplication(), 4, "CT1602-A", mac, 0);
        MPPrinterUtils.clearPrinterGunInfo(null);

        FlutterHost host = new FlutterHost();
        host.answers.put("scannerGunDidReceiveCode", "");
        host.call("connectLastScannerGunIfNeeded", null);
        // Expects the reconnect to have opened a GATT client for this device. The device name
        // prefix is the only thing that sets it apart from the classic gun.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // Builds the service tree that discovery will return: one primary service holding a notify
        // characteristic with its configuration descriptor. The plugin must find this chain to
        // switch notifications on.
        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE);
        data.addDescriptor(config);
        gattService.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(gattService);
        // Simulates a successful connection. The settle afterwards runs the discovery and
        // descriptor write that follow, before the descriptor value is checked.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        host.settle();
        assertArrayEquals("notification is on", BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());

        // As the system delivers a notification.
        byte[] code = "6901234567892".getBytes(StandardCharsets.UTF_8);
        data.setValue(code);
        // Invokes the three-argument onCharacteristicChanged that newer Android levels use.
        // setValue was called first so that a reader of getValue sees the same bytes.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data, code);
        host.settle();
        assertEquals(1, host.requests.size());
        assertEquals("scannerGunDidReceiveCode", host.requests.get(0).method);
        assertEquals("6901234567892", host.requests.get(0).arguments);
    }

    /**
     * Advances the paused main looper by 20 ms and then sleeps 10 ms, so both looper tasks and
     * background threads move on between checks.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        Thread.sleep(10);
    }
}
