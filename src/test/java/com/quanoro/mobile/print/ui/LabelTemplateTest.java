/*
 * Tests label-template editing driven by FlutterHost. openEditor stubs the field list and the
 * model, calls printBarcode with one row of print data, and opens the preview that Dart starts.
 * Its right button then leads to BCPrintManagerV5_1. The tests use the editor's insert buttons and
 * bottom popup menus, save with the right button, and parse the saveBarcodePrintModel request as
 * BPrintData. The cloud-image test serves a PNG from a local HTTP server. The last test drives the
 * older BCPrintManager directly.
 */
package com.quanoro.mobile.print.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.barcode.bean.BTruthfulnessDict;
import com.quanoro.mobile.print.barcode.ui.BCNetImage;
import com.quanoro.mobile.print.barcode.ui.BCPageSetting;
import com.quanoro.mobile.print.barcode.ui.BCPrintManager;
import com.quanoro.mobile.print.barcode.v5_1.BCPrintManagerV5_1;
import com.quanoro.mobile.print.barcode.v5_1.view.MPMultipleSwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;

import javax.imageio.ImageIO;

import me.box.plugin.printing.R;
import me.box.plugin.printing.example.FlutterHost;

@RunWith(RobolectricTestRunner.class)
public class LabelTemplateTest {

    /**
     * One host per test instance, since JUnit builds a new instance for each test method.
     */
    private final FlutterHost host = new FlutterHost();

    /** Dart prints labels with preview; the preview's "edit label style" opens the label editor. */
    private BCPrintManagerV5_1 openEditor(String model) {
        // A single printable field, so row 0 of the insert-field menu is goodsname.
        host.answers.put("getBarcodePrintFields", "[{\"field\":\"goodsname\",\"name\":\"商品名称\",\"type\":0}]");
        host.answers.put("getBarcodePrintModel", model);
        HashMap<String, Object> args = new HashMap<>();
        args.put("printData", "[{\"goodsname\":\"T恤\",\"barCode\":\"690123\"}]");
        host.call("printBarcode", args);
        // host.nextStartedActivity is the preview that printBarcode launched. Its tv_right button
        // opens the editor.
        Activity preview = Screens.start(host.nextStartedActivity());
        preview.findViewById(R.id.tv_right).performClick();
        BCPrintManagerV5_1 editor = Screens.next(preview);
        idle();
        return editor;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps one row of the bottom menu that is showing. */
    private static void pick(int row) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = menu.getContentView().findViewById(R.id.lv_printer);
        // Clicks tv_description inside an adapter-built row view, so the click listener on that
        // text view runs.
        list.getAdapter().getView(row, null, list).findViewById(R.id.tv_description).performClick();
    }

    /** A text and a bound field are added and the paper changed to 30*70; saveBarcodePrintModel gets them. */
    @Test
    public void editAndSave() {
        host.answers.put("saveBarcodePrintModel", "1");
        // A 40x30 paper with no elements. After the edits, exactly two elements are expected in
        // the saved model.
        BCPrintManagerV5_1 editor = openEditor("{\"truthfulnessDict\":{\"width\":40,\"height\":30,\"space\":3},\"data\":[]}");
        editor.findViewById(R.id.insert_text).performClick();
        editor.findViewById(R.id.insert_field).performClick();
        // Picks goodsname from the field menu. tv_sure on the next popup confirms the element.
        pick(0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_sure).performClick();
        ((MPMultipleSwitchView) editor.findViewById(R.id.switch_page)).setCurrentSwitchPosition(1);
        // Switch position 1 is the page size that the save reads back as width 70 and height 30.
        idle();

        editor.findViewById(R.id.tv_right).performClick();
        host.settle();
        BPrintData saved = new Gson().fromJson(Screens.last(host, "saveBarcodePrintModel"), BPrintData.class);
        assertEquals(70, saved.truthfulnessDict.width, 0);
        assertEquals(30, saved.truthfulnessDict.height, 0);
        // Order follows insertion: the text element (type 3) comes first, then the goodsname
        // field.
        assertEquals(2, saved.data.size());
        assertEquals(3, saved.data.get(0).type);
        assertEquals("goodsname", saved.data.get(1).field);
        assertTrue(editor.isFinishing());
    }

    /** The cloud gallery lists getCloudImage's pictures and a tap hands the path back to the editor. */
    @Test
    public void pickCloudImage() throws Exception {
        // The cloud's picture server, on 127.0.0.1.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG; TYPE_INT_RGB pixels start at zero, so the image is black. It is served as the
        // cloud picture.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        cloud.start();
        String url = "http://127.0.0.1:" + cloud.getAddress().getPort() + "/a.png";
        // The second entry is an empty string. The grid count of 1 below shows that it is not
        // listed.
        host.answers.put("getCloudImage", "[\"" + url + "\",\"\"]");
        BCPrintManagerV5_1 editor = openEditor("{\"truthfulnessDict\":{\"width\":40,\"height\":30,\"space\":3},\"data\":[]}");
        editor.findViewById(R.id.insert_picture).performClick();
        // Row 1 of the picture menu opens the cloud gallery for a result with request code 1006.
        pick(1);
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(BCNetImage.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(1006, opened.requestCode);

        BCNetImage gallery = Screens.start(opened.intent);
        host.settle();
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        assertEquals(1, grid.getAdapter().getItemCount());
        // Measuring and laying out the RecyclerView makes it create view holders. Without this,
        // findViewHolderForAdapterPosition finds none to click.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_thumb).performClick();
        // The gallery answers with result code 1005 and the picked URL under "path".
        assertEquals(1005, shadowOf(gallery).getResultCode());
        assertEquals(url, shadowOf(gallery).getResultIntent().getStringExtra("path"));

        ViewGroup canvas = editor.findViewById(R.id.canvas);
        shadowOf(editor).receiveResult(opened.intent, 1005, shadowOf(gallery).getResultIntent());
        // The picture is loaded over HTTP, so this retries settling up to 50 times until the
        // canvas holds the new view.
        for (int i = 0; i < 50 && canvas.getChildCount() == 0; i++) {
            host.settle();
        }
        cloud.stop(0);
        assertEquals(1, canvas.getChildCount());
    }

    /** The label editor holds at most 20 elements. */
    @Test
    public void twentyElementCap() {
        // Builds a model already holding 20 text elements (t0 to t19), so any insert goes past the
        // cap.
        StringBuilder model = new StringBuilder("{\"truthfulnessDict\":{\"width\":40,\"height\":30,\"space\":3},"
                + "\"width\":320,\"height\":240,\"data\":[");
        for (int i = 0; i < 20; i++) {
            model.append(i == 0 ? "" : ",").append("{\"type\":3,\"remark\":\"t").append(i).append("\"}");
        }
        BCPrintManagerV5_1 editor = openEditor(model.append("]}").toString());
        editor.findViewById(R.id.insert_text).performClick();
        // The insert is refused with a toast, and the save that follows still carries exactly 20
        // elements.
        assertEquals("最多添加20个元素", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        host.answers.put("saveBarcodePrintModel", "1");
        editor.findViewById(R.id.tv_right).performClick();
        host.settle();
        assertEquals(20, new Gson().fromJson(Screens.last(host, "saveBarcodePrintModel"), BPrintData.class).data.size());
    }

    /** In the old label editor a new page size keeps the elements where they were on the label; the saved model says so. */
    @Test
    public void oldEditorPageSize() {
        // One element at (160, 80) on a 320x240 model. After the page changes to 60x40, the save
        // must keep those coordinates.
        host.answers.put("getBarcodePrintModel", "{\"truthfulnessDict\":{\"width\":40,\"height\":30,\"space\":3},"
                + "\"width\":320,\"height\":240,\"data\":[{\"type\":3,\"remark\":\"t\",\"x\":160,\"y\":80}]}");
        host.answers.put("saveBarcodePrintModel", "1");
        HashMap<String, Object> args = new HashMap<>();
        args.put("printData", "[{\"goodsname\":\"T恤\",\"barCode\":\"690123\"}]");
        host.call("printBarcode", args);
        // The old editor is started directly; the printBarcode call before it supplies the print
        // data.
        BCPrintManager editor = Screens.start(new Intent(host.activity, BCPrintManager.class));
        host.settle();

        editor.findViewById(R.id.llt_page).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(BCPageSetting.class.getName(), opened.intent.getComponent().getClassName());
        // Returns a 60x40 BTruthfulnessDict as the page-setting result, as BCPageSetting would.
        shadowOf(editor).receiveResult(opened.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", new BTruthfulnessDict(60, 40)));
        idle();
        editor.findViewById(R.id.tv_right).performClick();
        host.settle();

        BPrintData saved = new Gson().fromJson(Screens.last(host, "saveBarcodePrintModel"), BPrintData.class);
        assertEquals(60, saved.truthfulnessDict.width, 0);
        assertEquals(40, saved.truthfulnessDict.height, 0);
        // The 0.01 tolerance absorbs float rounding when coordinates are rescaled.
        assertEquals(160, saved.data.get(0).x, 0.01);
        assertEquals(80, saved.data.get(0).y, 0.01);
    }
}
