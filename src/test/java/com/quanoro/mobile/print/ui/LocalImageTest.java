/*
 * Drives the graphic editor's image flows under Robolectric. The first test follows a local image
 * from the grid screen to the canvas. The second saves while a fake Flutter host answers the
 * uploads out of order. The third opens an editor from a graphic column that has no bean. Each
 * screen is reached by reading the intent its predecessor recorded in its shadow and starting it
 * with Screens.start. Results go back through receiveResult, so every step needs the previous one
 * to have started exactly that intent.
 */
package com.quanoro.mobile.print.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.ui.PrintModelActivity;
import com.quanoro.mobile.print.bill.ui.graphic.GraphicBean;
import com.quanoro.mobile.print.bill.ui.graphic.GraphicManager;
import com.quanoro.mobile.print.imagepicker.bean.ImageItem;
import com.quanoro.mobile.print.imagepicker.ui.ImageGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import me.box.plugin.printing.R;
import me.box.plugin.printing.example.FlutterHost;

@RunWith(RobolectricTestRunner.class)
public class LocalImageTest {

    /** The header graphic editor picks a local image: the picker copies it to a file and the canvas gets it. */
    @Test
    public void pickLocalImage() throws Exception {
        FlutterHost host = new FlutterHost();
        // The host answers the template list and detail calls with canned JSON, so the list screen
        // and the editor get a template with no items and no Dart is needed.
        host.answers.put("getBillPrintModels", BillTemplateTest.TEMPLATES);
        host.answers.put("getBillPrintModelDetail", "{\"Title\":\"小票A\",\"ItemList\":[]}");
        Activity preview = Screens.printBill(host);
        preview.findViewById(R.id.print_box_model).performClick();
        // The click must come before reading getNextStartedActivity, since the shadow only holds
        // intents that were already started.
        PrintModelActivity list = Screens.start(shadowOf(preview).getNextStartedActivity());
        list.findViewById(R.id.tv_add).performClick();
        Activity editor = Screens.start(shadowOf(list).getNextStartedActivity());
        editor.findViewById(R.id.print_update_add_header_tw).performClick();
        GraphicManager graphic = Screens.start(shadowOf(editor).getNextStartedActivity());
        ViewGroup canvas = graphic.findViewById(R.id.canvas);
        // This is the child count before the pick; the last assertion only needs it to grow, not
        // to reach a fixed number of views.
        int before = canvas.getChildCount();

        graphic.findViewById(R.id.picture).performClick();
        // The grid is started for result, so its intent comes from
        // getNextStartedActivityForResult; the same intent is needed later to route the result
        // back to the editor.
        Intent gridIntent = shadowOf(graphic).getNextStartedActivityForResult().intent;
        ImageGridActivity grid = Screens.start(gridIntent);
        Intent pick = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/1");
        // The shadow content resolver answers this uri with three bytes, which the grid is
        // expected to copy into a file; the length check below relies on that count.
        shadowOf(grid.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(grid).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        // 1004 is the result code the grid finishes with, and the same code is fed to the editor
        // below.
        assertEquals(1004, shadowOf(grid).getResultCode());
        Intent result = shadowOf(grid).getResultIntent();
        ArrayList<ImageItem> items = (ArrayList<ImageItem>) result.getSerializableExtra("extra_result_items");
        // The returned item's path names a real file that holds the three copied bytes.
        assertEquals(3, new File(items.get(0).path).length());
        shadowOf(graphic).receiveResult(gridIntent, 1004, result);
        // Idling the main looper lets posted work that adds the image view run before the count is
        // read.
        ShadowLooper.idleMainLooper();
        assertTrue(canvas.getChildCount() > before);
    }

    /**
     * Saving a canvas with a picked image: a failed upload ends the loading and keeps the screen
     * open; the screen closes only once the picked image has its url, even when the merged image's
     * upload answers first.
     */
    @Test
    public void saveWaitsForEveryUpload() throws Exception {
        // Each uploadImage reply is kept unanswered, in call order, so the test decides when and
        // how each upload ends; all other calls go to the normal host.
        List<MethodChannel.Result> uploads = new ArrayList<>();
        FlutterHost host = new FlutterHost() {
            @Override
            public void send(String channel, MethodCall call, MethodChannel.Result reply) {
                if (call.method.equals("uploadImage")) uploads.add(reply);
                else super.send(channel, call, reply);
            }
        };
        Screens.printBill(host);
        // The editor is opened straight from the host activity, with no data extra.
        GraphicManager graphic = Screens.start(new Intent(host.activity, GraphicManager.class));
        graphic.findViewById(R.id.picture).performClick();
        Intent gridIntent = shadowOf(graphic).getNextStartedActivityForResult().intent;
        ImageItem item = new ImageItem();
        // In place of running the grid, the editor gets a grid-shaped result: code 1004 and one
        // item whose path is an empty temp file.
        item.path = File.createTempFile("picked", ".png").getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        shadowOf(graphic).receiveResult(gridIntent, 1004, new Intent().putExtra("extra_result_items", items));

        graphic.findViewById(R.id.save).performClick();
        host.settle();
        // One save sends two uploads, here at indices 0 and 1.
        assertEquals(2, uploads.size());
        // Upload 1 is answered with an empty url and upload 0 is never answered; the loading
        // dialog must still close and the screen stay open.
        uploads.get(1).success("");
        host.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(graphic.isFinishing());

        // The second save sends uploads 2 and 3; index 2 is the picked image, whose url ends up in
        // the bean, and index 3 is the merged image.
        graphic.findViewById(R.id.save).performClick();
        host.settle();
        // Answering the merged image first must not finish the screen.
        uploads.get(3).success("https://example.invalid/m.png");
        host.settle();
        assertFalse(graphic.isFinishing());
        // The screen finishes only once the picked image's url arrives.
        uploads.get(2).success("https://example.invalid/p.png");
        host.settle();
        assertTrue(graphic.isFinishing());
        GraphicBean bean = shadowOf(graphic).getResultIntent().getParcelableExtra("data");
        // The first graphic item carries the uploaded url of the picked image, not its local path.
        assertEquals("https://example.invalid/p.png", bean.graphicData.get(0).data);
    }

    /** A graphic column saved without its bean still opens an editor whose scan works. */
    @Test
    public void graphicColumnWithoutBean() {
        Column column = new Column();
        // A column of type 5 with no graphic bean is passed as the data extra.
        column.type = 5;
        GraphicManager graphic = Screens.start(new Intent(RuntimeEnvironment.getApplication(), GraphicManager.class)
                .putExtra("data", column));
        graphic.findViewById(R.id.scan).performClick();
        // A started intent with request code 101 shows that the scan click got past the missing
        // bean.
        assertEquals(101, shadowOf(graphic).getNextStartedActivityForResult().requestCode);
    }
}
