/*
 * Checks that the printer guide stops intercepting the bill preview's printer button once it is
 * skipped and confirmed. The first click starts PrintGuideActivity and the second starts
 * PrinterConnectActivity. Whatever the skip records must outlive the guide screen, because the
 * same preview instance takes both clicks.
 */
package com.quanoro.mobile.print.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.quanoro.mobile.print.bill.ui.PrintGuideActivity;
import com.quanoro.mobile.print.bill.ui.PrinterConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import me.box.plugin.printing.R;
import me.box.plugin.printing.example.FlutterHost;

@RunWith(RobolectricTestRunner.class)
public class PrinterGuideTest {

    /** Skipping the guide once stops it reopening from the bill preview. */
    @Test
    public void skipStopsTheGuide() {
        FlutterHost host = new FlutterHost();
        Activity preview = Screens.printBill(host);
        preview.findViewById(R.id.print_box_bluetooth).performClick();
        Intent guideIntent = shadowOf(preview).getNextStartedActivity();
        assertEquals(PrintGuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        PrintGuideActivity guide = Screens.start(guideIntent);
        guide.findViewById(R.id.printer_skip).performClick();
        // The skip asks for confirmation in a dialog, and its confirm button is what records the
        // skip.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Runs the work posted by the confirm before the preview is clicked again.
        ShadowLooper.idleMainLooper();

        preview.findViewById(R.id.print_box_bluetooth).performClick();
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(PrinterConnectActivity.class.getName(), next.getComponent().getClassName());
    }
}
