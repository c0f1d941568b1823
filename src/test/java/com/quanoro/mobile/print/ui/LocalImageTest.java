package com.quanoro.mobile.print.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.quanoro.mobile.print.bill.ui.PrintModelActivity;
import com.quanoro.mobile.print.bill.ui.graphic.GraphicManager;
import com.quanoro.mobile.print.imagepicker.bean.ImageItem;
import com.quanoro.mobile.print.imagepicker.ui.ImageGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import me.box.plugin.printing.R;
import me.box.plugin.printing.example.FlutterHost;

@RunWith(RobolectricTestRunner.class)
public class LocalImageTest {

    /** The header graphic editor picks a local image: the picker copies it to a file and the canvas gets it. */
    @Test
    public void pickLocalImage() throws Exception {
        FlutterHost host = new FlutterHost();
        host.answers.put("getBillPrintModels", BillTemplateTest.TEMPLATES);
        host.answers.put("getBillPrintModelDetail", "{\"Title\":\"小票A\",\"ItemList\":[]}");
        Activity preview = Screens.printBill(host);
        preview.findViewById(R.id.print_box_model).performClick();
        PrintModelActivity list = Screens.start(shadowOf(preview).getNextStartedActivity());
        list.findViewById(R.id.tv_add).performClick();
        Activity editor = Screens.start(shadowOf(list).getNextStartedActivity());
        editor.findViewById(R.id.print_update_add_header_tw).performClick();
        GraphicManager graphic = Screens.start(shadowOf(editor).getNextStartedActivity());
        ViewGroup canvas = graphic.findViewById(R.id.canvas);
        int before = canvas.getChildCount();

        graphic.findViewById(R.id.picture).performClick();
        Intent gridIntent = shadowOf(graphic).getNextStartedActivityForResult().intent;
        ImageGridActivity grid = Screens.start(gridIntent);
        Intent pick = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(grid.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(grid).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        assertEquals(1004, shadowOf(grid).getResultCode());
        Intent result = shadowOf(grid).getResultIntent();
        ArrayList<ImageItem> items = (ArrayList<ImageItem>) result.getSerializableExtra("extra_result_items");
        assertEquals(3, new File(items.get(0).path).length());
        shadowOf(graphic).receiveResult(gridIntent, 1004, result);
        ShadowLooper.idleMainLooper();
        assertTrue(canvas.getChildCount() > before);
    }
}
