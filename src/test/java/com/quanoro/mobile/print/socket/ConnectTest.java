/*
 * Covers printer connection and the socket layer. connect() resets the provider and the saved
 * printers, parses a printer QR JSON into PrinterBarcodeBean, and records the listener's callbacks
 * until "finish" arrives. The TCP tests start TCPService through TCPUtils and learn what the
 * server received from log entries under the tag "yxc". That lets them check length-prefixed
 * framing, including frames that are joined or split across reads. The remaining tests cover the
 * cloud printer screen gated by Dart's printerCheck answer, and a UDP discovery request that must
 * be sent again after going unanswered.
 */
package com.quanoro.mobile.print.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bean.PrinterBean;
import com.quanoro.mobile.print.bean.PrinterSelectorBean;
import com.quanoro.mobile.print.bill.ui.CloudPrinterActivity;
import com.quanoro.mobile.print.bill.ui.bean.PrinterBarcodeBean;
import com.quanoro.mobile.print.impl.utils.ProviderBuilder;
import com.quanoro.mobile.print.utils.MPPrinterUtils;
import com.quanoro.mobile.print.utils.ble.PrinterConnectUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import me.box.plugin.printing.R;
import me.box.plugin.printing.example.FlutterHost;
import com.google.gson.Gson;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /**
     * Listener callbacks in arrival order. Asserts compare the whole list through toString, for
     * example "[start, success 5, finish]". JUnit builds a new test instance per method, so the
     * list starts empty in every test.
     */
    private final ArrayList<String> events = new ArrayList<>();

    private void connect(String qr) throws Exception {
        MPPrintManager.getPrintManager().buildBillProvider();
        // Empties the saved printer list so that anything read back afterwards was saved by this
        // connection.
        MPPrinterUtils.setPrinterInfo(new ArrayList<>());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The QR text is plain JSON; "type" is an array, and its 5 shows up as the type reported
        // in onSuccess and saved.
        PrinterBarcodeBean bean = new Gson().fromJson(qr, PrinterBarcodeBean.class);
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
        // Polls up to 1000 rounds until onFinish has fired, so the asserts see the complete
        // callback sequence.
        for (int i = 0; i < 1000 && !events.contains("finish"); i++) idle();
    }

    /**
     * A printer QR code of type 5 names a WiFi printer: a listener on 127.0.0.1 stands in for it.
     */
    @Test
    public void wifiPrinterQrIsConnectedAndSaved() throws Exception {
        // Port 0 lets the OS pick a free port. The socket is never accepted, but the kernel
        // completes the TCP handshake into the backlog of 1, so a connect succeeds.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            int port = printer.getLocalPort();
            // printerType 7 in the QR is expected back as saved.printType, and the port as
            // saved.port.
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
        // Binds and then immediately closes a listener, which yields a port with nothing behind
        // it, so the connect attempt is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        connect("{\"type\":[5],\"ip\":\"127.0.0.1\",\"port\":" + port + "}");
        assertEquals("[start, failure, finish]", events.toString());
        // Null here means the failed connection saved nothing on top of the emptied list.
        assertEquals(null, MPPrinterUtils.getPrinterInfo(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void tcpClientMessageReachesServer() throws Exception {
        ServiceController<TCPService> service = startServer();
        try {
            // The message is sent only from onSuccess, so it goes out after the connection is
            // established. The server logs it as "content: " plus the text.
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

    /** Two length-prefixed frames that arrive in one read are both received, in order. */
    @Test
    public void twoFramesInOneWriteAreBothReceived() throws Exception {
        ServiceController<TCPService> service = startServer();
        // TCPServer.PORT is fixed, so this socket reaches the service that startServer just
        // brought up.
        try (Socket client = new Socket("127.0.0.1", TCPServer.PORT)) {
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(frames);
            // Each frame is a 4-byte big-endian length from writeInt followed by the UTF-8 body.
            // "second" gets the header 00 00 00 06, and the three CJK characters take 9 bytes.
            // Both frames go out in one write, so the server must split them itself.
            for (String message : new String[]{"第一条", "second"}) {
                byte[] body = message.getBytes(StandardCharsets.UTF_8);
                out.writeInt(body.length);
                out.write(body);
            }
            client.getOutputStream().write(frames.toByteArray());
            for (int i = 0; i < 1000 && !received("content: second"); i++) idle();
        } finally {
            service.destroy();
        }
        // Comparing the full log list checks both the order of the two messages and that no extra
        // message was logged.
        assertEquals("[content: 第一条, content: second]", messages());
    }

    /** A length header that arrives in two reads is put together before the body is read. */
    @Test
    public void headerSplitOverTwoReadsIsReceived() throws Exception {
        ServiceController<TCPService> service = startServer();
        try (Socket client = new Socket("127.0.0.1", TCPServer.PORT)) {
            byte[] body = "分两次的报头".getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            new DataOutputStream(frame).writeInt(body.length);
            frame.write(body);
            byte[] bytes = frame.toByteArray();
            // Sends only 2 of the 4 header bytes and idles, so the server reads half a header
            // first. The rest of the header and the body follow in a second write.
            client.getOutputStream().write(bytes, 0, 2);
            for (int i = 0; i < 10; i++) idle(); // the server reads the first half of the header
            client.getOutputStream().write(bytes, 2, bytes.length - 2);
            for (int i = 0; i < 1000 && !received("content: 分两次的报头"); i++) idle();
        } finally {
            service.destroy();
        }
        assertEquals("[content: 分两次的报头]", messages());
    }

    /** Dart's printerCheck decides whether a cloud printer is bound; its code may come as a number. */
    @Test
    public void cloudPrinterIsBoundOnlyWhenDartPassesIt() {
        Application app = RuntimeEnvironment.getApplication();
        FlutterHost host = new FlutterHost();
        MPPrinterUtils.setPrinterInfo(new ArrayList<>());
        // Binds the barcode provider to host.activity, so the screen's printerCheck call is
        // answered by FlutterHost.
        ProviderBuilder.buildBarProvider(MPPrintManager.getPrintManager().buildBarProvider(), host.activity);
        // A non-zero code rejects the printer. Its message must appear in the dialog hint, and no
        // printer may be saved.
        host.answers.put("printerCheck", "{\"code\":1,\"message\":\"设备未授权\"}");
        CloudPrinterActivity cloud = Robolectric.buildActivity(CloudPrinterActivity.class).setup().get();
        ((EditText) cloud.findViewById(R.id.edtv_code1)).setText("A123");
        ((EditText) cloud.findViewById(R.id.edtv_code2)).setText("9876");
        cloud.findViewById(R.id.tv_ok).performClick();
        host.settle();
        assertEquals("设备未授权", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint)).getText().toString());
        assertEquals(null, MPPrinterUtils.getPrinterInfo(app));

        // Code 0 passes the check, and here it arrives as a JSON number. The printer-type popup
        // then opens.
        host.answers.put("printerCheck", "{\"code\":0,\"message\":\"\"}");
        cloud.findViewById(R.id.tv_ok).performClick();
        host.settle();
        ListView types = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_printer);
        // Picking row 0 saves a type 6 printer whose printType is the type of that popup row.
        types.performItemClick(null, 0, 0);
        PrinterBean saved = MPPrinterUtils.getPrinterInfo(app).get(0);
        assertEquals(6, saved.type);
        assertEquals(((PrinterSelectorBean) types.getAdapter().getItem(0)).type, saved.printType);
    }

    /** Starts TCPService the way TCPUtils.startServer asks for it. */
    private static ServiceController<TCPService> startServer() {
        Application app = RuntimeEnvironment.getApplication();
        TCPUtils.startServer(app);
        // getNextStartedService returns the intent that TCPUtils.startServer sent. The service is
        // built from it, and startCommand(0, 1) runs its onStartCommand, because Robolectric does
        // not start services on its own.
        return Robolectric.buildService(TCPService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * Collects every "yxc" log message in logging order, as a list string.
     */
    private static String messages() {
        ArrayList<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("yxc")) messages.add(item.msg);
        return messages.toString();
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

    /** A discovery request that no printer answers ends, so a later one is sent again. */
    @Test
    public void unansweredDiscoveryEnds() throws Exception {
        // Points the UDPService host property at loopback, so the discovery request lands on the
        // local socket on port 10002 that plays the printer.
        System.setProperty(UDPService.UDP_HOST, "127.0.0.1");
        try (DatagramSocket printer = new DatagramSocket(10002, InetAddress.getByName("127.0.0.1"))) {
            // The 500 ms timeout lets each attempt either count a request or move on to the next
            // startListen.
            printer.setSoTimeout(500);
            int requests = 0;
            // Up to 30 attempts. The count reaches 2 only if a later startListen sends a new
            // request after the first went unanswered; one still pending would leave it at 1.
            for (int i = 0; i < 30 && requests < 2; i++) {
                UDPService.getUDPService().startListen();
                try {
                    printer.receive(new DatagramPacket(new byte[64], 64));
                    requests++;
                } catch (SocketTimeoutException noRequest) {
                }
            }
            assertEquals(2, requests);
        }
    }
}
