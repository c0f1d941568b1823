package com.quanoro.mobile.print.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.quanoro.mobile.print.utils.MPPrinterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import me.box.plugin.printing.PrintingPlugin;

/**
 * The test plays the Dart side: it asks the plugin to reconnect the saved gun, the gun (a
 * Robolectric Bluetooth socket) sends a code, and Dart receives it as scannerGunDidReceiveCode.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerGunTest {

    private static final String GUN = "00:11:22:33:44:66";

    private MethodChannel.MethodCallHandler plugin;
    private final ArrayList<String> dartReceived = new ArrayList<>();

    @Test
    public void gunCodeReachesDart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(GUN)).setName("Gun");
        MPPrinterUtils.setPrinterInfo(app, 4, "Gun", GUN, 0);
        MPPrinterUtils.clearPrinterGunInfo(null);

        PrintingPlugin printingPlugin = new PrintingPlugin();
        printingPlugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(new BinaryMessenger() {
            @Override
            public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
                plugin = handler;
            }

            @Override
            public void send(String channel, MethodCall call, MethodChannel.Result reply) {
                dartReceived.add(call.method + ":" + call.arguments);
            }
        }));
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        printingPlugin.onAttachedToActivity(new ActivityPluginBinding() {
            public Activity getActivity() {
                return activity;
            }

            public void addActivityResultListener(PluginRegistry.ActivityResultListener l) {
            }

            public void removeActivityResultListener(PluginRegistry.ActivityResultListener l) {
            }
        });
        final ArrayList<Object> replies = new ArrayList<>();
        plugin.onMethodCall(new MethodCall("connectLastScannerGunIfNeeded", null), new MethodChannel.Result() {
            public void success(Object result) {
                replies.add(result);
            }

            public void error(String code, String message, Object details) {
                replies.add(message);
            }

            public void notImplemented() {
            }
        });
        for (int i = 0; i < 1000 && MPPrinterUtils.getPrinterGunInfo() == null; i++) idle();
        assertEquals("Gun", MPPrinterUtils.getPrinterGunInfo().name);

        BluetoothSocket gun = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(GUN)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowOf(gun).getInputStreamFeeder().write("6901234567892\r\n".getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 1000 && dartReceived.isEmpty(); i++) idle();
        assertEquals("scannerGunDidReceiveCode:6901234567892", dartReceived.get(0));

        // A PDA's built-in scanner broadcasts its codes; initScanners registered the receivers.
        app.sendBroadcast(new Intent("com.barcode.sendBroadcast").putExtra("BARCODE", "A-42"));
        for (int i = 0; i < 1000 && dartReceived.size() < 2; i++) idle();
        assertEquals("scannerGunDidReceiveCode:A-42", dartReceived.get(1));
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        Thread.sleep(10);
    }
}
