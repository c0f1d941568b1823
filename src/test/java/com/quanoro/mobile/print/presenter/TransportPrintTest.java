/*
 * Prints a minimal bill through PrintPresenter to a saved Bluetooth or WiFi printer, then checks
 * what reached the device end and which DataCallback methods fired. The shared callback records
 * failure messages and finishes. runUntil pumps the main looper and copies any device bytes into
 * received. Each test saves its printer, prepares the socket or server, calls printBill, then
 * waits with runUntil before asserting.
 */
package com.quanoro.mobile.print.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.OrderPrintData;
import com.quanoro.mobile.print.bill.bean.PrinterInfo;
import com.quanoro.mobile.print.printer.printer.BluetoothPrinter;
import com.quanoro.mobile.print.provider.DataCallback;
import com.quanoro.mobile.print.service.MPBluetoothManager;
import com.quanoro.mobile.print.utils.MPPrinterUtils;
import com.quanoro.mobile.print.utils.PrintConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A bill goes through PrintPresenter to a saved printer: Robolectric's Bluetooth socket stands in
 * for a Bluetooth printer, a ServerSocket on 127.0.0.1 for a WiFi printer.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportPrintTest {

    /**
     * Used both for the saved printer and for getRemoteDevice, so the socket the test reads is the
     * one the presenter connects through.
     */
    private static final String MAC = "00:11:22:33:44:55";

    private Application app;
    /**
     * Bytes that reached the printer end: runUntil fills it for Bluetooth, the reader thread for
     * WiFi (synchronized there because it writes off the test thread).
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final ArrayList<String> failures = new ArrayList<>();
    /**
     * Set by either callback method, so runUntil can stop on success or failure alike.
     */
    private boolean finished;
    /**
     * Counts onFinish calls only, so a test can check that a failure is followed by exactly one
     * finish.
     */
    private int finishes;
    private final DataCallback callback = new DataCallback() {
        @Override
        public void onFailure(int code, String message, PrinterInfo printer) {
            failures.add(message);
            finished = true;
        }

        @Override
        public void onFinish() {
            finishes++;
            finished = true;
        }
    };

    @Before
    public void setUp() {
        // Each test gets an empty saved-printer list, so the printer it saves is the only one the
        // presenter sees.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        MPPrintManager.getPrintManager().buildBillProvider();
        MPPrinterUtils.setPrinterInfo(new ArrayList<>());
    }

    private void printBill() {
        // What MPPrintManager.print does before a print without preview.
        MPBluetoothManager.getBluetoothManager().initPrinters(app);
        OrderPrintData bill = new OrderPrintData();
        bill.title = "销售单";
        bill.headerList = new ArrayList<>();
        bill.footerList = new ArrayList<>();
        bill.bodyList = new ArrayList<>();
        bill.bodys = new Bodys();
        PrintPresenter presenter = new PrintPresenter(false);
        presenter.setData(app, MPPrinterUtils.getPrinterInfo(app), new PrintConfig(), bill, callback);
        presenter.print();
    }

    /**
     * Stops once done is true, or silently after 1000 rounds; the test's own assertions then
     * report the timeout.
     */
    private void runUntil(BooleanSupplier done, InputStream device) throws Exception {
        // Each round moves looper time 50 ms and sleeps 10 ms of real time for background threads:
        // 1000 rounds allow 50 s of looper time and at least 10 s of real time.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            // device is null when no bytes are expected here or they arrive elsewhere; an
            // IOException while the socket isn't connected yet is dropped and retried next round.
            if (device != null) {
                try {
                    while (device.available() > 0) received.write(device.read());
                } catch (java.io.IOException notConnectedYet) {
                }
            }
        }
    }

    @Test
    public void billReachesSavedBluetoothPrinter() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        MPPrinterUtils.setPrinterInfo(app, 2, "BT printer", MAC, 1);
        // Robolectric hands every device the same socket.
        BluetoothSocket socket = adapter.getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        printBill();
        // Passes the sink of the socket made before printing, which works because of the shared
        // socket noted above.
        runUntil(() -> finished, shadowOf(socket).getOutputStreamSink());
        assertEquals(new ArrayList<String>(), failures);
        assertTrue(received.size() > 0);
    }

    /** While the saved printer connects, only its pairing request is answered with the PIN. */
    @Test
    public void pairingAnsweredOnlyForThePrinterBeingConnected() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        MPPrinterUtils.setPrinterInfo(app, 2, "BT printer", MAC, 1);
        BluetoothDevice printer = adapter.getRemoteDevice(MAC);
        BluetoothDevice stranger = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Holds connect open so the connection stays in progress while the pairing broadcasts are
        // sent.
        shadowOf(socket).blockConnect();
        printBill();
        // No device stream: nothing is written before the connection completes.
        runUntil(() -> MPBluetoothManager.getBluetoothManager().isConnecting(printer), null);
        // The stranger goes first and the looper idles after each broadcast, so each receiver runs
        // before the next request.
        for (BluetoothDevice device : new BluetoothDevice[]{stranger, printer}) {
            app.sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device), null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(stranger).getPin());
        assertEquals("PIN码", new String(shadowOf(printer).getPin()));
        // Lets the print finish so no blocked connect is left pending.
        shadowOf(socket).unblockConnect();
        runUntil(() -> finished, shadowOf(socket).getOutputStreamSink());
    }

    @Test
    public void billReachesWifiPrinter() throws Exception {
        // Port 0 takes any free port on the loopback address; backlog 1 is enough for the one
        // connection.
        try (ServerSocket printer = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            // Accepts one connection and copies bytes until the presenter closes it; any
            // IOException just ends reading.
            Thread reader = new Thread(() -> {
                try (Socket client = printer.accept(); InputStream in = client.getInputStream()) {
                    int b;
                    while ((b = in.read()) != -1) {
                        synchronized (received) {
                            received.write(b);
                        }
                    }
                } catch (java.io.IOException ignored) {
                }
            });
            reader.start();
            MPPrinterUtils.addPrinterInfo(app, "Wifi打印机", "127.0.0.1", printer.getLocalPort(), 1);
            printBill();
            runUntil(() -> finished, null);
            // Waits up to 5 s for the reader to drain the stream before the asserts.
            reader.join(5000);
        }
        assertEquals(new ArrayList<String>(), failures);
        assertTrue(received.size() > 0);
    }

    /** The WiFi printer resets the connection before the bill is written: a failure, not success. */
    @Test
    public void wifiPrinterDroppingTheConnectionIsAFailure() throws Exception {
        try (ServerSocket printer = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            MPPrinterUtils.addPrinterInfo(app, "Wifi打印机", "127.0.0.1", printer.getLocalPort(), 1);
            printBill();
            // Runs the presenter's step that connects, then waits for the connection to be made
            // (it queues the write on the looper) and resets it before the looper runs again.
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            looper.idleFor(500, TimeUnit.MILLISECONDS);
            // Waits up to about 10 s of real time for the queued write to appear on the looper.
            for (int i = 0; i < 1000 && looper.getNextScheduledTaskTime().isZero(); i++) Thread.sleep(10);
            // Keeps accept from blocking the test forever if the presenter never connects.
            printer.setSoTimeout(10_000);
            try (Socket client = printer.accept()) {
                // Linger on with time 0 makes the close send a reset instead of a normal close.
                client.setSoLinger(true, 0);
            }
            runUntil(() -> finishes > 0, null);
        }
        // Exactly one failure with this message and exactly one finish.
        assertEquals("[打印失败]", failures.toString());
        assertEquals(1, finishes);
    }

    /** Printing before a Bluetooth service is set reports one failure and one finish. */
    @Test
    public void bluetoothPrinterWithoutServiceFinishesOnce() {
        new BluetoothPrinter().print(callback);
        // Runs the callbacks the printer posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failures.size());
        assertEquals(1, finishes);
    }

    @Test
    public void noBluetoothAdapter() throws Exception {
        // Robolectric then reports Bluetooth as unsupported on this device.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MPPrinterUtils.setPrinterInfo(app, 2, "BT printer", MAC, 1);
        printBill();
        runUntil(() -> !failures.isEmpty(), null);
        assertEquals("当前设备蓝牙不可用", failures.get(0));
    }
}
