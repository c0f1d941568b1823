/*
 * Exercises PrintingPlugin.onMethodCall through FlutterHost. The host calls a channel method and
 * records each reply as a string such as success followed by JSON, error followed by code and
 * message, or notImplemented. It answers the plugin's own calls to Dart from its answers map.
 * Tests check which activity each call starts and the reply text. For printing jobs, they also
 * check the bytes a loopback ServerSocket receives as the WiFi printer. setUp clears saved printer
 * and scanner gun info, so one test's records cannot leak into the next.
 */
package me.box.plugin.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.Gson;
import com.quanoro.mobile.print.TestUtils;
import com.quanoro.mobile.print.barcode.ui.BCPrintPreview;
import com.quanoro.mobile.print.bill.ui.PrintPreviewActivity;
import com.quanoro.mobile.print.bill.ui.bean.MPPrintModel;
import com.quanoro.mobile.print.bill.ui.bean.ModelItem;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.provider.BillDataCallback;
import com.quanoro.mobile.print.report.ui.ReportPrintPreviewActivity;
import com.quanoro.mobile.print.scan.ScanGunConnectActivity;
import com.quanoro.mobile.print.utils.MPModelUtils;
import com.quanoro.mobile.print.utils.MPPrinterUtils;
import com.quanoro.mobile.print.utils.PrinterFactory;

import com.sun.net.httpserver.HttpServer;

import me.box.plugin.printing.example.FlutterHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The channel jobs as the Flutter host calls them, through PrintingPlugin.onMethodCall.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintingPluginTest {

    private FlutterHost host;

    @Before
    public void setUp() {
        MPPrinterUtils.setPrinterInfo(new ArrayList<>());
        MPPrinterUtils.clearPrinterGunInfo(null);
        host = new FlutterHost();
    }

    /**
     * Builds the bill arguments from the shared test print data; printWithoutPreview 0 opens the
     * preview and 1 prints directly.
     */
    private static Map<String, Object> bill(int printWithoutPreview) {
        Map<String, Object> args = new HashMap<>();
        args.put("billType", 1);
        args.put("billId", "B1");
        args.put("mdlId", "0402");
        args.put("printData", new Gson().toJson(TestUtils.getTestPrintData()));
        args.put("printWithoutPreview", printWithoutPreview);
        return args;
    }

    /**
     * Returns the class name of the next activity the host started, or null when the call started
     * none.
     */
    private String opened() {
        Intent intent = host.nextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** A WiFi printer on the listener: what it receives goes to received. */
    private static Thread read(ServerSocket printer, ByteArrayOutputStream received) {
        // Accepts one connection and copies everything sent until the client closes; an
        // IOException ends the thread quietly, keeping whatever was already read.
        Thread reader = new Thread(() -> {
            try (Socket client = printer.accept(); InputStream in = client.getInputStream()) {
                in.transferTo(received);
            } catch (java.io.IOException ignored) {
            }
        });
        reader.start();
        return reader;
    }

    @Test
    public void printBillWithPreview() {
        // With a preview, the call replies success at once and the preview screen opens.
        FlutterHost.Reply reply = host.call("printBill", bill(0));
        assertEquals(PrintPreviewActivity.class.getName(), opened());
        assertEquals("success {\"code\":0,\"message\":\"打印成功\"}", reply.last());
    }

    @Test
    public void printBillWithoutPreview() throws Exception {
        printWithoutPreview(previewModel());
    }

    /** A template image that the image host answers with an error page does not hold the print back. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void printBillPastAnUndecodableImage() throws Exception {
        // A local HTTP server answers every path with a 200 HTML page, so the download succeeds
        // but the bytes are not an image.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        images.createContext("/", exchange -> {
            byte[] page = "<html>404</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        images.start();
        // getImageHostUrl points the plugin at that server, and the template gains an extra item,
        // Source 5 with Fields logo.png.
        host.answers.put("getImageHostUrl", "http://127.0.0.1:" + images.getAddress().getPort() + "/");
        MPPrintModel model = previewModel();
        PrintModelData data = MPModelUtils.parsePrintModelData(model);
        ModelItem logo = new ModelItem();
        logo.Source = 5;
        logo.Fields = "logo.png";
        data.ItemList.add(logo);
        // The edited data is written back into uData as JSON, which is the form the model carries
        // it in.
        model.uData = new Gson().toJson(data);
        try {
            // The server is stopped in finally, even when the print assertions fail.
            printWithoutPreview(model);
        } finally {
            images.stop(0);
        }
    }

    private static MPPrintModel previewModel() {
        // getTestPreviewModel reports through a callback, and the one-element array carries the
        // model out of it; this relies on onFinish having run before the call returns.
        MPPrintModel[] model = new MPPrintModel[1];
        TestUtils.getTestPreviewModel(new BillDataCallback() {
            @Override
            public void onFinish(MPPrintModel printModel) {
                model[0] = printModel;
            }
        });
        return model[0];
    }

    /** Prints the bill with this template to a WiFi printer on 127.0.0.1, and checks what it got. */
    private void printWithoutPreview(MPPrintModel model) throws Exception {
        // With no saved printer the reply carries the no-printer code and nothing opens.
        assertEquals("success {\"code\":1,\"message\":\"当前未连接打印机\"}", host.call("printBill", bill(1)).last());
        assertNull(opened());
        // The preview model the plugin asks Dart for is answered with this template.
        host.answers.put("getBillPrintPreviewModel", new Gson().toJson(model));
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        FlutterHost.Reply reply;
        // A loopback socket on an ephemeral port receives the print; the reader thread starts
        // before the call so that the connection is accepted.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread reader = read(printer, received);
            // The printer is saved with the listener's port and type 1 before the second call, so
            // that call finds a printer.
            MPPrinterUtils.addPrinterInfo(host.activity, "Wifi打印机", "127.0.0.1", printer.getLocalPort(), 1);
            reply = host.call("printBill", bill(1));
            // Settles at most 100 times, until the reply arrives, because printing finishes
            // asynchronously.
            for (int i = 0; i < 100 && reply.last() == null; i++) {
                host.settle();
            }
            // Waits up to five seconds for the reader to see the stream end, so received is
            // complete before it is checked.
            reader.join(5000);
        }
        assertEquals("success {\"code\":0,\"message\":\"打印成功\"}", reply.last());
        // The bytes are decoded as GBK, and the goods name from the test data must appear in what
        // the printer received.
        assertTrue(received.toString("GBK").contains("商品9"));
    }

    @Test
    public void printBarcodeAndReportOpenTheirPreviews() {
        Map<String, Object> label = new HashMap<>();
        // Labels take printData as a JSON array with one object per label.
        label.put("printData", "[{\"goodsname\":\"衬衫\",\"barcode\":\"6901234567892\"}]");
        host.call("printBarcode", label);
        assertEquals(BCPrintPreview.class.getName(), opened());

        Map<String, Object> report = new HashMap<>();
        report.put("printData", new Gson().toJson(TestUtils.getTestReportPrintData()));
        report.put("showTotal", 1);
        FlutterHost.Reply reply = host.call("printReport", report);
        assertEquals(ReportPrintPreviewActivity.class.getName(), opened());
        assertEquals("success {\"code\":0,\"message\":\"打印成功\"}", reply.last());
    }

    @Test
    public void labelsWithoutNumPrintOneCopyEach() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread reader = read(printer, received);
            Map<String, Object> label = new HashMap<>();
            label.put("printData", "[{\"goodsname\":\"衬衫\"},{\"goodsname\":\"长裤\"}]");
            host.answers.put("getBarcodePrintModel", "");
            host.call("printBarcode", label);
            // The printer is saved with the TYPE_PRINTER_JB type before the preview's print button
            // is clicked.
            MPPrinterUtils.addPrinterInfo(host.activity, "Wifi打印机", "127.0.0.1", printer.getLocalPort(), PrinterFactory.TYPE_PRINTER_JB);
            // The preview is built from the intent that printBarcode started.
            BCPrintPreview preview = Robolectric.buildActivity(BCPrintPreview.class, host.nextStartedActivity()).setup().get();
            host.settle();
            preview.findViewById(R.id.tv_print).performClick();
            host.settle();
            reader.join(5000);
        }
        String tspl = received.toString("GBK");
        // Counts occurrences of PRINT 1,1. split with limit -1 keeps trailing empty pieces, so
        // pieces minus one is the count; for example, text ending in two such commands splits into
        // 3 pieces, giving 2, one per row without a num field.
        assertEquals(2, tspl.split("PRINT 1,1", -1).length - 1);
    }

    @Test
    public void pushOpensTheNamedScreen() {
        Map<String, Object> args = new HashMap<>();
        // A bare class name resolves inside the plugin's package, so SecondActivity opens
        // me.box.plugin.printing.SecondActivity, and title travels as an extra.
        args.put("className", "SecondActivity");
        args.put("title", "t");
        host.call("push", args);
        Intent intent = host.nextStartedActivity();
        assertEquals(SecondActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("t", intent.getStringExtra("title"));

        args.put("className", "NoSuchActivity");
        // present reports an unknown class with its full name, and a null argument map is an error
        // as well.
        assertEquals("error code 找不页面->me.box.plugin.printing.NoSuchActivity", host.call("present", args).last());
        assertEquals("error code className不能为null", host.call("push", null).last());
    }

    @Test
    public void scannerGunCalls() {
        // With no saved gun, this call replies success with an empty value at once.
        assertEquals("success ", host.call("connectLastScannerGunIfNeeded", null).last());
        FlutterHost.Reply jump = host.call("jumpToConnectScannerGun", null);
        assertEquals(ScanGunConnectActivity.class.getName(), opened());
        // jumpToConnectScannerGun leaves its reply pending while the connect screen is open.
        assertNull(jump.last());

        // The gun connects while the connect screen is open; when it closes, Dart gets its name.
        MPPrinterUtils.setPrinterInfo(host.activity, 4, "Gun", "00:11:22:33:44:66", 0);
        // Saving type 4 info named Gun and then signalling the finish answers the pending reply
        // with that name.
        PrintingPlugin.getInstance().onScannerConnectFinish();
        assertEquals("success Gun", jump.last());
        // The same name is also read back directly.
        assertEquals("success Gun", host.call("connectingScannerGunName", null).last());
    }

    @Test
    public void aCallAnsweredAtOnceLeavesThePendingReplyAlone() {
        FlutterHost.Reply jump = host.call("jumpToConnectScannerGun", null);
        // This call is answered at once, between the pending call and the finish, and must not
        // take the pending reply's place.
        FlutterHost.Reply name = host.call("connectingScannerGunName", null);

        MPPrinterUtils.setPrinterInfo(host.activity, 4, "Gun", "00:11:22:33:44:66", 0);
        PrintingPlugin.getInstance().onScannerConnectFinish();
        // Each reply receives exactly one value: the name for the pending jump and an empty
        // success for the immediate call.
        assertEquals(List.of("success Gun"), jump.received);
        assertEquals(List.of("success "), name.received);
    }

    @Test
    public void nullArguments() {
        for (String method : new String[] {"printBill", "printBarcode", "printReport"}) {
            // Each printing call with null arguments replies with error code -1.
            assertEquals("error -1 arguments can not be null", host.call(method, null).last());
        }
        // An unknown method replies notImplemented.
        assertEquals("notImplemented", host.call("unknown", null).last());
    }
}
