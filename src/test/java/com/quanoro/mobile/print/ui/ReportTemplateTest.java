/*
 * Runs a report print through the fake host up to the page setting screen, adds a field and bold
 * type, saves, and decodes the saveReportPrintModel request to check the stored template. The
 * host's canned answers supply the template list, the report header items and the save reply. In
 * the template list, the model's uData is itself JSON text. host.settle lets each asynchronous
 * answer land before the next step.
 */
package com.quanoro.mobile.print.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.report.ui.ReportPrintPageSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import me.box.plugin.printing.R;
import me.box.plugin.printing.example.FlutterHost;

@RunWith(RobolectricTestRunner.class)
public class ReportTemplateTest {

    /**
     * The report's page setting adds a column and bold type; saveReportPrintModel gets them with the
     * header items. The sku field brings its option panel into the field list.
     */
    @Test
    public void editAndSave() {
        FlutterHost host = new FlutterHost();
        // uData is a JSON string nested inside JSON, hence the double escaping; its one item holds
        // goodsname.
        host.answers.put("getReportPrintModels", "[{\"mdlId\":\"r1\",\"modelId\":5,"
                + "\"uData\":\"{\\\"Title\\\":\\\"销售报表\\\",\\\"ItemList\\\":[{\\\"Source\\\":2,\\\"Fields\\\":\\\"goodsname\\\"}]}\"}]");
        host.answers.put("getReportPrintHeader", "[{\"Source\":1,\"Fields\":\"shop\"}]");
        host.answers.put("saveReportPrintModel", "1");
        Map<String, Object> args = new HashMap<>();
        args.put("printData", "{\"title\":\"销售报表\",\"mdlId\":\"r1\",\"bodyData\":[{\"goodsname\":\"T恤\",\"qty\":\"2\"}],\"fieldsData\":["
                + "{\"groupName\":\"明细\",\"field\":\"goodsname\",\"caption\":\"商品\",\"type\":2},"
                + "{\"groupName\":\"明细\",\"field\":\"qty\",\"caption\":\"数量\",\"type\":2},"
                + "{\"groupName\":\"明细\",\"field\":\"sku\",\"caption\":\"规格\",\"type\":2}]}");
        args.put("showTotal", 0);
        host.call("printReport", args);
        // printReport starts the report preview, and settle lets the template and header answers
        // arrive.
        Activity preview = Screens.start(host.nextStartedActivity());
        host.settle();

        preview.findViewById(R.id.tv_page).performClick();
        ReportPrintPageSetting setting = Screens.next(preview);
        host.settle();
        // Clicks the label whose tagged field is qty, which adds it to the first item's field list
        // after goodsname.
        Screens.label(setting.findViewById(R.id.field_view), "qty").performClick();
        ((CompoundButton) setting.findViewById(R.id.switch_font_bold)).setChecked(true);
        setting.findViewById(R.id.save).performClick();
        host.settle();

        // Screens.last returns the request arguments as text, and Gson reads them back into a map
        // whose numbers are doubles, hence 5.0.
        Map<?, ?> request = new Gson().fromJson(Screens.last(host, "saveReportPrintModel"), Map.class);
        assertEquals(5.0, request.get("modelId"));
        PrintModelData saved = new Gson().fromJson((String) request.get("modelData"), PrintModelData.class);
        // The first item now lists goodsname then qty, the header item from getReportPrintHeader
        // follows, and thick is 1 from the bold switch.
        assertEquals("goodsname,qty", saved.ItemList.get(0).Fields);
        assertEquals("shop", saved.ItemList.get(1).Fields);
        assertEquals(1, saved.thick);
        // A successful save closes the setting screen.
        assertTrue(setting.isFinishing());
    }
}
