package com.quanoro.mobile.print.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bean.PrinterBean;
import com.quanoro.mobile.print.bill.ui.bean.PrinterBarcodeBean;
import com.quanoro.mobile.print.utils.MPPrinterUtils;
import com.quanoro.mobile.print.utils.ble.PrinterConnectUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import serialization.json.core.PrinterBeanSerializer;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private final ArrayList<String> events = new ArrayList<>();

    private void connect(String qr) throws Exception {
        MPPrintManager.getPrintManager().buildBillProvider();
        MPPrinterUtils.setPrinterInfo(new ArrayList<>());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrinterBarcodeBean bean = new PrinterBeanSerializer().parse(qr, PrinterBarcodeBean.class);
        PrinterConnectUtils.connectPrinter(activity, bean, new PrinterConnectUtils.ConnectListener() {
            public void onStart() {
                events.add("start");
            }

            public void onFailure(String msg) {
                events.add("failure");
            }

            public void onSuccess(int type) {
                events.add("success " + type);
            }

            public void onFinish() {
                events.add("finish");
            }
        });
        for (int i = 0; i < 1000 && !events.contains("finish"); i++) idle();
    }

    /**
     * A printer QR code of type 5 names a WiFi printer: a listener on 127.0.0.1 stands in for it.
     */
    @Test
    public void wifiPrinterQrIsConnectedAndSaved() throws Exception {
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            int port = printer.getLocalPort();
            connect("{\"type\":[5],\"ip\":\"127.0.0.1\",\"port\":" + port + ",\"printerType\":7}");
            assertEquals("[start, success 5, finish]", events.toString());
            PrinterBean saved = MPPrinterUtils.getPrinterInfo(RuntimeEnvironment.getApplication()).get(0);
            assertEquals(5, saved.type);
            assertEquals("127.0.0.1", saved.address);
            assertEquals(port, saved.port);
            assertEquals(7, saved.printType);
        }
    }

    @Test
    public void refusedPortIsAFailure() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        connect("{\"type\":[5],\"ip\":\"127.0.0.1\",\"port\":" + port + "}");
        assertEquals("[start, failure, finish]", events.toString());
        assertEquals(null, MPPrinterUtils.getPrinterInfo(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void tcpClientMessageReachesServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TCPUtils.startServer(app);
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<TCPService> service = Robolectric.buildService(TCPService.class, started).create().startCommand(0, 1);
        try {
            final TCPClient client = TCPUtils.getTCPClient("127.0.0.1");
            client.connect(new TCPClient.OnConnectCallback() {
                @Override
                public void onSuccess() {
                    client.sendMessage("打印 hello", null);
                }
            });
            for (int i = 0; i < 1000 && !received("content: 打印 hello"); i++) idle();
            assertTrue(received("content: 打印 hello"));
            client.closeTCPSocket();
        } finally {
            service.destroy();
        }
    }

    private static boolean received(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("yxc")) {
            if (message.equals(item.msg)) return true;
        }
        return false;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        Thread.sleep(10);
    }
}
