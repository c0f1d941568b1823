/*
 * Opens the bill template editor on a template whose only item is a QR header line. Clicking that
 * row must open GraphicManager with request code 0x52, and a GraphicBean result must be taken
 * without changing the header's row count. The chain runs through the host's canned template
 * answers, the edit button of the model list grid, and the editor. Each screen is started from the
 * intent the previous one recorded.
 */
package com.quanoro.mobile.print.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.quanoro.mobile.print.bill.ui.PrintModelActivity;
import com.quanoro.mobile.print.bill.ui.graphic.GraphicBean;
import com.quanoro.mobile.print.bill.ui.graphic.GraphicManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import me.box.plugin.printing.R;
import me.box.plugin.printing.example.FlutterHost;

@RunWith(RobolectricTestRunner.class)
public class QrLineTest {

    /** A header QR line opens the graphic editor as a header graphic, so its GraphicBean result is taken as one. */
    @Test
    public void qrLineEditsAsGraphic() {
        FlutterHost host = new FlutterHost();
        host.answers.put("getBillPrintModels", BillTemplateTest.TEMPLATES);
        // The single item, Source 4 and LineType 3, is expected to render as the first row of the
        // editor's header, with Fields as its QR content.
        host.answers.put("getBillPrintModelDetail",
                "{\"Title\":\"小票A\",\"ItemList\":[{\"Source\":4,\"LineType\":3,\"Fields\":\"https://example.invalid/q\"}]}");
        Activity preview = Screens.printBill(host);
        preview.findViewById(R.id.print_box_model).performClick();
        PrintModelActivity list = Screens.start(shadowOf(preview).getNextStartedActivity());
        android.widget.GridView grid = list.findViewById(R.id.print_model_view);
        // The view for position 0 is built from the adapter directly and its edit button clicked,
        // which opens the editor.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.llt_edit).performClick();
        Activity editor = Screens.start(shadowOf(list).getNextStartedActivity());
        // Lets posted work that fills the header run before its rows are read.
        ShadowLooper.idleMainLooper();
        LinearLayout header = editor.findViewById(R.id.print_update_header);
        View qrRow = header.getChildAt(0);
        qrRow.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(GraphicManager.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(0x52, opened.requestCode);

        // What GraphicManager hands back on save.
        Intent back = new Intent().putExtra("data", new GraphicBean()).putExtra("path", "https://example.invalid/g.png");
        // The header's row count is taken before the result and must be the same after it.
        int rows = header.getChildCount();
        shadowOf(editor).receiveResult(opened.intent, Activity.RESULT_OK, back);
        assertEquals(rows, header.getChildCount());

    }
}
