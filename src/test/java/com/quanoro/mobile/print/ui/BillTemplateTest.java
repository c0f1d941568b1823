/*
 * Exercises the bill-template screens through FlutterHost answers. These cover the template list
 * opened from the bill preview, the field screen for a header line, the page settings, the V4_6
 * editor and the body pivot menu. Each test stubs the Dart methods the screens call and reads the
 * JSON they sent with Screens.last. Screens.start and Screens.next build the activity for an
 * intent. Results go back by hand through receiveResult. openHeaderLine stores the editor and the
 * line intent in fields, so editAndSave can hand the field screen's result back to the editor.
 */
package com.quanoro.mobile.print.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.ui.PrintModelActivity;
import com.quanoro.mobile.print.bill.ui.PrintModelField;
import com.quanoro.mobile.print.bill.ui.PrintModelManager;
import com.quanoro.mobile.print.bill.ui.bean.FieldCaption;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.printV4_6.PrintModelManagerV4_6;
import com.quanoro.mobile.print.provider.BillPrintProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import me.box.plugin.printing.R;
import me.box.plugin.printing.example.FlutterHost;

@RunWith(RobolectricTestRunner.class)
public class BillTemplateTest {

    /**
     * Two templates share mdlId m1 and have modelIds 7 and 9. uData is JSON carried as a string
     * inside JSON, hence the double escaping. Deleting row 0 removes 7 and leaves 9 as the only
     * row.
     */
    static final String TEMPLATES = "[{\"mdlId\":\"m1\",\"modelId\":7,\"uData\":\"{\\\"Title\\\":\\\"小票A\\\",\\\"ItemList\\\":[]}\"},"
            + "{\"mdlId\":\"m1\",\"modelId\":9,\"uData\":\"{\\\"Title\\\":\\\"小票B\\\",\\\"ItemList\\\":[]}\"}]";

    /**
     * Set only by openHeaderLine; editAndSave uses both values to return the field screen's
     * result.
     */
    private Activity editor;
    private Intent lineIntent;

    private PrintModelActivity openList(FlutterHost host) {
        Activity preview = Screens.printBill(host);
        // Tapping the model box on the preview must start PrintModelActivity. The started intent
        // is then turned into the list activity.
        preview.findViewById(R.id.print_box_model).performClick();
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(PrintModelActivity.class.getName(), intent.getComponent().getClassName());
        return Screens.start(intent);
    }

    /** Copy opens the editor in copy mode, delete removes the row, and a pick saves it as the preview template. */
    @Test
    public void pickCopyDelete() {
        FlutterHost host = new FlutterHost();
        host.answers.put("getBillPrintModels", TEMPLATES);
        host.answers.put("removeBillPrintModel", "1");
        host.answers.put("saveBillPrintPreviewModel", "1");
        PrintModelActivity list = openList(host);
        GridView grid = list.findViewById(R.id.print_model_view);
        assertEquals(2, grid.getAdapter().getCount());

        // Builds a fresh row view for position 0 from the adapter. Its copy, delete and edit
        // buttons act on that row's template.
        View row = grid.getAdapter().getView(0, null, grid);
        row.findViewById(R.id.llt_copy).performClick();
        Intent copy = shadowOf(list).getNextStartedActivity();
        assertEquals(PrintModelManager.class.getName(), copy.getComponent().getClassName());
        assertTrue(copy.getBooleanExtra("copy", false));

        row.findViewById(R.id.llt_delete).performClick();
        // Deletion waits for the confirm dialog. Idling afterwards runs the posted removal before
        // the adapter count is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.last(host, "removeBillPrintModel").contains("\"modelId\":7"));
        assertEquals(1, grid.getAdapter().getCount());

        // After the delete, position 0 holds modelId 9. Picking it must save that template as the
        // preview model and close the list.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.last(host, "saveBillPrintPreviewModel").contains("\"modelId\":9"));
        assertTrue(list.isFinishing());
    }

    /** An empty template list shows no rows and picks nothing. */
    @Test
    public void emptyList() {
        FlutterHost host = new FlutterHost();
        host.answers.put("getBillPrintModels", "[]");
        PrintModelActivity list = openList(host);
        GridView grid = list.findViewById(R.id.print_model_view);
        assertEquals(0, grid.getAdapter().getCount());
        // Null means saveBillPrintPreviewModel was never called.
        assertEquals(null, Screens.last(host, "saveBillPrintPreviewModel"));
    }
    /** Opens template 7 in the editor and its header line in the field screen. */
    private PrintModelField openHeaderLine(FlutterHost host) {
        host.answers.put("getBillPrintModels", TEMPLATES);
        // The detail holds one header line (Source 1) with the field customer. The field screen
        // opens on that line.
        host.answers.put("getBillPrintModelDetail", "{\"Title\":\"小票A\",\"ItemList\":[{\"Source\":1,\"Fields\":\"customer\"}]}");
        PrintModelActivity list = openList(host);
        GridView grid = list.findViewById(R.id.print_model_view);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.llt_edit).performClick();
        editor = Screens.next(list);
        ((LinearLayout) editor.findViewById(R.id.print_update_header)).getChildAt(0).performClick();
        lineIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        PrintModelField field = Screens.start(lineIntent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return field;
    }

    /** A field added to a header line and bold type set on the page reach updateBillPrintModel. */
    @Test
    public void editAndSave() {
        FlutterHost host = new FlutterHost();
        host.answers.put("updateBillPrintModel", "7");
        PrintModelField field = openHeaderLine(host);
        // Selecting "phone" appends it after the line's existing field. The save below returns the
        // new field list to the editor.
        Screens.label(field.findViewById(R.id.field_select_view), "phone").performClick();
        field.findViewById(R.id.save).performClick();
        shadowOf(editor).receiveResult(lineIntent, Activity.RESULT_OK, shadowOf(field).getResultIntent());

        editor.findViewById(R.id.model_update_page).performClick();
        Intent pageIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity page = Screens.start(pageIntent);
        ((CompoundButton) page.findViewById(R.id.switch_font_bold)).setChecked(true);
        page.findViewById(R.id.save).performClick();
        shadowOf(editor).receiveResult(pageIntent, Activity.RESULT_OK, shadowOf(page).getResultIntent());

        editor.findViewById(R.id.save).performClick();
        host.settle();
        // Gson reads untyped JSON numbers as Double, hence the 7.0.
        Map<?, ?> request = new Gson().fromJson(Screens.last(host, "updateBillPrintModel"), Map.class);
        assertEquals(7.0, request.get("modelId"));
        // modelData is itself a JSON string and is parsed a second time. Fields are joined with
        // commas in selection order, giving "customer,phone".
        PrintModelData saved = new Gson().fromJson((String) request.get("modelData"), PrintModelData.class);
        assertEquals("customer,phone", saved.ItemList.get(0).Fields);
        assertEquals(1, saved.thick);
        assertTrue(editor.isFinishing());
    }

    /** The V4_6 editor saves an untouched body with every column it shows. */
    @Test
    public void v46BodyKeepsItsColumns() {
        FlutterHost host = new FlutterHost();
        // The body line (Source 2) and fieldsData name the same two columns. Saving without edits
        // must keep both.
        host.answers.put("getBillPrintModelDetail", "{\"Title\":\"小票A\",\"ItemList\":[{\"Source\":2,\"Fields\":\"goodsname,qty\"}]}");
        host.answers.put("updateBillPrintModel", "7");
        Screens.printBill(host);
        PrintData data = new Gson().fromJson("{\"mdlId\":\"m1\",\"modelId\":7,\"fieldsData\":["
                + "{\"field\":\"goodsname\",\"caption\":\"商品\",\"type\":2},{\"field\":\"qty\",\"caption\":\"数量\",\"type\":2}]}", PrintData.class);
        Activity manager = Screens.start(new Intent(host.activity, PrintModelManagerV4_6.class).putExtra("data", data));
        host.settle();
        manager.findViewById(R.id.save).performClick();
        host.settle();
        Map<?, ?> request = new Gson().fromJson(Screens.last(host, "updateBillPrintModel"), Map.class);
        PrintModelData saved = new Gson().fromJson((String) request.get("modelData"), PrintModelData.class);
        assertEquals("goodsname,qty", saved.ItemList.get(0).Fields);
    }

    /** A field renamed to blank keeps its caption and records no rename. */
    @Test
    public void emptyFieldName() {
        PrintModelField field = openHeaderLine(new FlutterHost());
        EditText customer = Screens.label(field.findViewById(R.id.field_select_view), "customer");
        // A long click puts the field into rename mode. Two spaces count as blank, so after save
        // the field shows its caption "客户" again.
        customer.performLongClick();
        customer.setText("  ");
        field.findViewById(R.id.save).performClick();
        assertEquals("客户", customer.getText().toString());
        ArrayList<FieldCaption> changes = shadowOf(field).getResultIntent().getParcelableArrayListExtra("change");
        // Both a missing "change" extra and an empty list mean that no rename was recorded.
        assertTrue(changes == null || changes.isEmpty());
    }

    /** A body pivot key that the SKU sets no longer hold still opens the pivot menu, whose clear row drops it. */
    @Test
    public void pivotKeyMissingFromSkuSets() {
        FlutterHost host = new FlutterHost();
        // The SKU set holds only "color", while the body's pivot key is "size", which that set
        // does not contain.
        host.answers.put("getSkuSet", "[{\"skukey\":\"color\",\"caption\":\"颜色\"}]");
        host.answers.put("getBillPrintModelDetail", "{\"Title\":\"小票A\",\"ItemList\":[{\"Source\":2,"
                + "\"Fields\":\"goodsname\",\"pivotskukey\":\"size\",\"skudisplay\":\"pivot\"}]}");
        Screens.printBill(host);
        PrintData data = new Gson().fromJson("{\"mdlId\":\"m1\",\"modelId\":7,\"fieldsData\":["
                + "{\"groupName\":\"表体\",\"field\":\"goodsname\",\"caption\":\"商品\",\"type\":2}]}", PrintData.class);
        Activity manager = Screens.start(new Intent(host.activity, PrintModelManager.class).putExtra("data", data));
        host.settle();
        manager.findViewById(R.id.body_view).performClick();
        PrintModelField field = Screens.start(shadowOf(manager).getNextStartedActivityForResult().intent);

        // Opens the pivot menu, which is expected to hold two rows. Row 0 is the clear row, and
        // after it the pivot label reads "设为横排".
        field.findViewById(R.id.llt_0).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.list_view);
        assertEquals(2, menu.getAdapter().getCount());
        menu.performItemClick(null, 0, 0);
        assertEquals("设为横排", ((TextView) field.findViewById(R.id.tv_pivot)).getText().toString());

        // A provider without a SKU provider still opens the body with its saved pivot key.
        ((BillPrintProvider) MPPrintManager.getPrintManager().getPrintProvider()).setSkuProvider(null);
        manager.findViewById(R.id.body_view).performClick();
        field = Screens.start(shadowOf(manager).getNextStartedActivityForResult().intent);
        assertEquals("设为横排", ((TextView) field.findViewById(R.id.tv_pivot)).getText().toString());
    }
}
