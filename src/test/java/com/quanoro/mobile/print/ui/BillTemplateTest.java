package com.quanoro.mobile.print.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.quanoro.mobile.print.bill.ui.PrintModelActivity;
import com.quanoro.mobile.print.bill.ui.PrintModelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import me.box.plugin.printing.R;

@RunWith(RobolectricTestRunner.class)
public class BillTemplateTest {

    static final String TEMPLATES = "[{\"mdlId\":\"m1\",\"modelId\":7,\"uData\":\"{\\\"Title\\\":\\\"小票A\\\",\\\"ItemList\\\":[]}\"},"
            + "{\"mdlId\":\"m1\",\"modelId\":9,\"uData\":\"{\\\"Title\\\":\\\"小票B\\\",\\\"ItemList\\\":[]}\"}]";

    private PrintModelActivity openList(DartSide dart, Activity host) {
        Activity preview = dart.printBill(host);
        preview.findViewById(R.id.print_box_model).performClick();
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(PrintModelActivity.class.getName(), intent.getComponent().getClassName());
        return DartSide.start(intent);
    }

    /** Copy opens the editor in copy mode, delete removes the row, and a pick saves it as the preview template. */
    @Test
    public void pickCopyDelete() {
        Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        DartSide dart = new DartSide(host);
        dart.answers.put("getBillPrintModels", TEMPLATES);
        dart.answers.put("removeBillPrintModel", "1");
        dart.answers.put("saveBillPrintPreviewModel", "1");
        PrintModelActivity list = openList(dart, host);
        GridView grid = list.findViewById(R.id.print_model_view);
        assertEquals(2, grid.getAdapter().getCount());

        View row = grid.getAdapter().getView(0, null, grid);
        row.findViewById(R.id.llt_copy).performClick();
        Intent copy = shadowOf(list).getNextStartedActivity();
        assertEquals(PrintModelManager.class.getName(), copy.getComponent().getClassName());
        assertTrue(copy.getBooleanExtra("copy", false));

        row.findViewById(R.id.llt_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dart.last("removeBillPrintModel").contains("\"modelId\":7"));
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(dart.last("saveBillPrintPreviewModel").contains("\"modelId\":9"));
        assertTrue(list.isFinishing());
    }

    /** An empty template list shows no rows and picks nothing. */
    @Test
    public void emptyList() {
        Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        DartSide dart = new DartSide(host);
        dart.answers.put("getBillPrintModels", "[]");
        PrintModelActivity list = openList(dart, host);
        GridView grid = list.findViewById(R.id.print_model_view);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(null, dart.last("saveBillPrintPreviewModel"));
    }
}
