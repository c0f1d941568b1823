/*
 * Reads a JSON input holding Dart's answers, an optional WiFi printer setting and a list of calls,
 * then replays the calls through FlutterHost one at a time. The answers map is filled before any
 * call, so the plugin's requests to Dart get those values. A loopback server socket is saved as
 * the printer, and a daemon thread copies every byte it receives into a shared buffer. After each
 * call the test drains that buffer, prints its size, first bytes in hex and its text read as GBK,
 * and reports any activity the call started. Both threads touch the buffer only under its own
 * monitor.
 */
package me.box.plugin.printing.example;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.quanoro.mobile.print.bean.PrinterBean;
import com.quanoro.mobile.print.utils.MPPrinterUtils;
import com.quanoro.mobile.print.utils.SpfHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The start: plays the Flutter host for the calls in an input file (see README), under
 * Robolectric. A WiFi printer is a listener on 127.0.0.1 saved as the app's printer; every reply,
 * every request answered for Dart, each screen a call opens and the bytes that reach the printer
 * are printed.
 *
 * mvn -B -q test -Dtest=PrintingHostExample -Dexample.input=example/sample.json
 */
@RunWith(RobolectricTestRunner.class)
public class PrintingHostExample {

    /**
     * With LONG_OR_DOUBLE a JSON 3 becomes a Long and 2.5 a Double, where Gson's default would
     * give a Double for both.
     */
    private static final Gson DART_CODEC = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /**
     * Holds the bytes the printer socket has received since the last showPrinted. The reader
     * thread writes it and the test thread empties it, both while holding its monitor.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Test
    public void run() throws Exception {
        JsonObject input;
        // The path comes from the example.input system property and defaults to
        // example/sample.json, relative to the working directory; a missing file fails the test
        // with an IOException.
        try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("example.input", "example/sample.json")))) {
            input = JsonParser.parseReader(reader).getAsJsonObject();
        }
        FlutterHost host = new FlutterHost();
        host.verbose = true;
        if (input.has("answers")) {
            for (Map.Entry<String, JsonElement> answer : input.getAsJsonObject("answers").entrySet()) {
                JsonElement value = answer.getValue();
                // A primitive answer is stored as its string form (a JSON 5 becomes "5") and an
                // object or array as its JSON text, so every answer reaches the plugin as a
                // String.
                host.answers.put(answer.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        // Port 0 lets the system pick a free port, with a backlog of 5, bound to loopback only.
        // Closing it after the last call makes accept throw, which ends the reader thread.
        try (ServerSocket printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            if (input.has("wifiPrinter")) {
                savePrinter(host, printer, input.getAsJsonObject("wifiPrinter"));
            }
            // The "calls" key is required; without it getAsJsonArray returns null and the loop
            // throws.
            for (JsonElement element : input.getAsJsonArray("calls")) {
                JsonObject call = element.getAsJsonObject();
                String method = call.get("method").getAsString();
                // As Flutter's codec hands them over: a HashMap, whole numbers as integers.
                Object arguments = call.has("arguments") ? DART_CODEC.fromJson(call.get("arguments"), HashMap.class) : null;
                System.out.println("\n=> call " + method + " " + arguments);
                // host.call has already settled the main looper once, but the reply can still be
                // empty when the plugin answers from another thread.
                FlutterHost.Reply reply = host.call(method, arguments);
                // A print without preview answers once the printer is done.
                for (int i = 0; i < 20 && reply.last() == null && method.equals("printBill"); i++) {
                    // There are up to 20 more settles, each lasting at most about five seconds, so
                    // a printBill that never answers can hold the run for roughly 100 seconds.
                    host.settle();
                }
                // Started activities are taken from a queue one per call, so if a call opens two
                // screens the second is reported after the next call.
                Intent opened = host.nextStartedActivity();
                if (opened != null) {
                    System.out.println("-> opened " + opened.getComponent().getClassName());
                }
                // This runs after every call, even one that prints nothing, so each printout
                // appears under the call that produced it.
                showPrinted();
            }
        }
    }

    /** Saves the listener as the app's WiFi printer, as a former session would have left it. */
    private void savePrinter(FlutterHost host, ServerSocket printer, JsonObject setting) {
        PrinterBean bean = new PrinterBean();
        bean.type = 5;
        bean.name = "Wifi打印机";
        bean.address = "127.0.0.1";
        bean.port = printer.getLocalPort();
        // The print type defaults to 1 when the setting leaves it out.
        bean.printType = setting.has("printType") ? setting.get("printType").getAsInt() : 1;
        // The printer is serialised as a one-element JSON list and stored through SpfHelper under
        // MPPrinterUtils.PRINTER_CACHE_PATH, with the activity as context.
        SpfHelper.setParam(host.activity, MPPrinterUtils.PRINTER_CACHE_PATH, new Gson().toJson(Collections.singletonList(bean)));
        System.out.println("WiFi printer listening on 127.0.0.1:" + bean.port + ", print type " + bean.printType);
        // The thread accepts connections one after another until the socket is closed, and appends
        // each connection's bytes in full before accepting the next.
        Thread reader = new Thread(() -> {
            while (!printer.isClosed()) {
                try (Socket client = printer.accept(); InputStream in = client.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        synchronized (printed) {
                            printed.write(buffer, 0, n);
                        }
                    }
                } catch (java.io.IOException closed) {
                    // Any IOException from accept or read ends the thread, including the one
                    // caused by close(). A read error on one client therefore also stops reading
                    // any later connection.
                    return;
                }
            }
        });
        // The thread is a daemon so that a blocked accept does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    private void showPrinted() throws InterruptedException {
        // This gives the reader thread 200 ms to copy bytes still in flight; bytes that arrive
        // later show up under the next call.
        Thread.sleep(200);
        byte[] bytes;
        synchronized (printed) {
            bytes = printed.toByteArray();
            // Resetting the buffer means each call shows only its own bytes.
            printed.reset();
        }
        if (bytes.length == 0) {
            return;
        }
        StringBuilder hex = new StringBuilder();
        // At most the first 64 bytes are shown in hex, so a 100-byte job prints 64 pairs.
        for (int i = 0; i < bytes.length && i < 64; i++) {
            hex.append(String.format("%02X ", bytes[i]));
        }
        System.out.println("-> printer received " + bytes.length + " bytes, first: " + hex);
        // All the bytes are decoded as GBK, and control characters 0x00–0x09 and 0x0B–0x1F become
        // dots. Line feeds (0x0A) are kept, so the printout keeps its lines.
        System.out.println(new String(bytes, Charset.forName("GBK")).replaceAll("[\\x00-\\x09\\x0B-\\x1F]", "."));
    }
}
