/*
 * Round-trips a printer's connection details through a QR code. The share screen renders a
 * PrinterBarcodeBean as an image, QRCodeUtilTest decodes it, and the text reaches the connect
 * screen as a scan result, which saves a printer record. A second test shares the saved image
 * through a content uri, and a third scans a code that holds no printer. setUp resets the saved
 * printer info through MPPrinterUtils, so each test's record assertions see only its own saves.
 */
package com.quanoro.mobile.print.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bean.PrinterBean;
import com.quanoro.mobile.print.bill.ui.PrintBarcodeShareActivity;
import com.quanoro.mobile.print.bill.ui.PrinterConnectActivity;
import com.quanoro.mobile.print.bill.ui.bean.PrinterBarcodeBean;
import com.quanoro.mobile.print.scan.QRCodeUtilTest;
import com.quanoro.mobile.print.impl.utils.ProviderBuilder;
import com.quanoro.mobile.print.scan.MPScanActivity;
import com.quanoro.mobile.print.utils.MPPrinterUtils;
import com.quanoro.mobile.print.utils.PrinterFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;

import me.box.plugin.printing.R;
import me.box.plugin.printing.example.FlutterHost;
import com.google.gson.Gson;

/**
 * A printer's QR code as the share screen draws it, scanned into the connect screen, which parses
 * it back with Gson.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterQrTest {

    @Before
    public void setUp() {
        MPPrintManager.getPrintManager().buildBillProvider();
        // Resets printer info so that a record from an earlier test cannot satisfy the
        // saved-printer assertions.
        MPPrinterUtils.setPrinterInfo(new ArrayList<>());
    }

    /** The connect screen gets the text as its scan result; returns the toast it shows. */
    private String scan(String text) throws Exception {
        // A fresh connect screen is built for each call; its barcode button starts the scanner for
        // result.
        PrinterConnectActivity connect = Robolectric.buildActivity(PrinterConnectActivity.class).setup().get();
        connect.findViewById(R.id.printer_barcode).performClick();
        Intent scanner = shadowOf(connect).getNextStartedActivityForResult().intent;
        // The connect screen reads the scanner's result code plus a data extra carrying the text
        // as a scan.
        shadowOf(connect).receiveResult(scanner, MPScanActivity.SCAN_RESULT_CODE, new Intent().putExtra("data", text));
        // Polls at most 250 times, 20 ms apart (about five seconds), idling the main looper until
        // a toast shows, because the toast comes after work that a single idle does not finish.
        for (int i = 0; i < 250 && ShadowToast.shownToastCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The toast's view is read as a TextView to get the message text that is returned.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void sharedPrinterQrConnectsTheScreenThatScansIt() throws Exception {
        int port;
        // A listening socket on loopback, with an ephemeral port (0) and a backlog of 1, takes the
        // printer's place so the connect screen has something to connect to.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            PrinterBarcodeBean bean = new PrinterBarcodeBean();
            // type is a list; its single 5 comes back as the saved record's type below.
            bean.type.add(5);
            bean.ip = "127.0.0.1";
            port = printer.getLocalPort();
            bean.port = port;
            bean.printerType = PrinterFactory.TYPE_PRINTER_JB;
            // The bean travels as Gson JSON in the data extra, the same form the connect screen
            // parses back.
            PrintBarcodeShareActivity share = Robolectric.buildActivity(PrintBarcodeShareActivity.class,
                    new Intent().putExtra("data", new Gson().toJson(bean))).setup().get();
            ImageView image = share.findViewById(R.id.image_barcode);

            // The QR bitmap is taken from the ImageView's drawable, decoded to text and scanned;
            // the expected string is the connect screen's success toast.
            assertEquals("打印机连接成功", scan(QRCodeUtilTest.decode(((BitmapDrawable) image.getDrawable()).getBitmap())));
        }

        // Each field of the saved record matches the bean, with ip saved as address and
        // printerType as printType.
        PrinterBean saved = MPPrinterUtils.getPrinterInfo(RuntimeEnvironment.getApplication()).get(0);
        assertEquals(5, saved.type);
        assertEquals("127.0.0.1", saved.address);
        assertEquals(port, saved.port);
        assertEquals(PrinterFactory.TYPE_PRINTER_JB, saved.printType);
    }

    /** 分享 saves the QR image and offers it to the share sheet as a readable content uri. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareOffersTheSavedImage() throws Exception {
        // Marks external storage as mounted so the share screen can write the image file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FlutterHost host = new FlutterHost();
        ProviderBuilder.buildBarProvider(MPPrintManager.getPrintManager().buildBarProvider(), host.activity);
        PrinterBarcodeBean bean = new PrinterBarcodeBean();
        bean.type.add(5);
        bean.ip = "127.0.0.1";
        bean.port = 9100;
        bean.printerType = PrinterFactory.TYPE_PRINTER_JB;
        PrintBarcodeShareActivity share = Robolectric.buildActivity(PrintBarcodeShareActivity.class,
                new Intent().putExtra("data", new Gson().toJson(bean))).setup().get();
        share.findViewById(R.id.tv_share).performClick();

        // The share is started as a chooser wrapping an ACTION_SEND intent.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The read grant lets the app that receives the intent open the content uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // This is where the image is expected, under the printerBarcode folder on external
        // storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "printerBarcode/佳博WIFI打印机.jpg");
        try (InputStream shared = share.getContentResolver().openInputStream(uri)) {
            // The uri must resolve through the content resolver to exactly the bytes of that file.
            assertArrayEquals(Files.readAllBytes(saved.toPath()), shared.readAllBytes());
        }
        assertTrue(saved.length() > 0);
    }

    @Test
    public void codeThatIsNoPrinterIsReportedAndNothingSaved() throws Exception {
        // A plain barcode number is reported through the not-found toast, and getPrinterInfo still
        // returns null afterwards, so no record was saved.
        assertEquals("没有找到打印机信息", scan("6901234567892"));
        assertNull(MPPrinterUtils.getPrinterInfo(RuntimeEnvironment.getApplication()));
    }
}
