package com.quanoro.mobile.print.impl.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.bill.ui.bean.FieldData;
import com.quanoro.mobile.print.bill.ui.bean.MPPrintModel;
import com.quanoro.mobile.print.bill.ui.bean.ModelItem;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.printer.printer.Printer;
import com.quanoro.mobile.print.provider.BarDataCallback;
import com.quanoro.mobile.print.provider.BillDataCallback;
import com.quanoro.mobile.print.utils.MPModelUtils;

import me.box.plugin.printing.example.FlutterHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dart's replies to the providers' callMethod requests, and the print result the plugin sends back.
 */
@RunWith(RobolectricTestRunner.class)
public class DartReplyTest {

    private final FlutterHost host = new FlutterHost();

    private List<BPrintData> barcodeModel(String reply) {
        host.answers.put("getBarcodePrintModel", reply);
        List<BPrintData> received = new ArrayList<>();
        new BarModelProviderImpl().getBarcodeModel(new BarDataCallback() {
            @Override
            public void onFinish(BPrintData barcodeModel) {
                received.add(barcodeModel);
            }
        });
        host.settle();
        return received;
    }

    @Test
    public void barcodeModelFromDart() {
        List<BPrintData> received = barcodeModel("{\"width\":40,\"height\":30,"
                + "\"data\":[{\"type\":0,\"field\":\"goodsname\",\"title\":\"品名\",\"x\":10,\"y\":10}]}");

        assertEquals(1, received.size());
        BPrintData model = received.get(0);
        assertEquals(40f, model.width, 0);
        assertEquals(30f, model.height, 0);
        assertEquals("品名", model.data.get(0).title);
        assertEquals("getBarcodePrintModel", host.requests.get(host.requests.size() - 1).method);
    }

    @Test
    public void emptyBarcodeModelReachesTheCallbackAsNull() {
        List<BPrintData> received = barcodeModel("");

        assertEquals(1, received.size());
        assertNull(received.get(0));
    }

    /** The report's header fields (type 1) replace the template's header rows, three to a row. */
    @Test
    public void reportModelGetsHeaderFieldsInThrees() {
        PrintData data = new PrintData();
        data.fieldsData = new ArrayList<>();
        for (String field : new String[]{"billno", "date", "customer", "remark"}) {
            data.fieldsData.add(new FieldData("表头", field, field, "", 1));
        }
        data.fieldsData.add(new FieldData("表体", "goodsname", "商品名称", "", 2));
        MPPrintManager.getPrintManager().buildReportProvider().setPrintData(data);
        PrintModelData template = new PrintModelData();
        template.ItemList = new ArrayList<>();
        ModelItem oldHeader = new ModelItem();
        oldHeader.Source = 1;
        oldHeader.Fields = "old";
        template.ItemList.add(oldHeader);
        ModelItem body = new ModelItem();
        body.Source = 2;
        body.Fields = "goodsname";
        template.ItemList.add(body);
        host.answers.put("getReportPrintModels", new Gson().toJson(
                Collections.singletonList(new MPPrintModel("r1", 1, new Gson().toJson(template)))));

        List<MPPrintModel> received = new ArrayList<>();
        new ReportModelProviderImpl("r1").getPreviewModel(new BillDataCallback() {
            @Override
            public void onFinish(MPPrintModel mpPrintModel) {
                received.add(mpPrintModel);
            }
        });
        host.settle();

        assertEquals("{\"mdlId\":\"r1\"}", host.requests.get(host.requests.size() - 1).arguments);
        List<String> rows = new ArrayList<>();
        for (ModelItem item : MPModelUtils.parsePrintModelData(received.get(0)).ItemList) {
            rows.add(item.Source + ":" + item.Fields);
        }
        assertEquals("[2:goodsname, 1:billno,date,customer, 1:remark]", rows.toString());
    }

    /** Empty bill data ends the call with the data-error result, sent once. */
    @Test
    public void billWithoutDataRepliesDataError() {
        Map<String, Object> args = new HashMap<>();
        args.put("billType", 1);
        args.put("billId", "B1");
        args.put("mdlId", "m1");
        args.put("printData", "");
        args.put("printWithoutPreview", 1);
        FlutterHost.Reply reply = host.call("printBill", args);

        assertEquals(Collections.singletonList("success {\"code\":" + Printer.PRINT_STATE_OTHER_ERROR
                + ",\"message\":\"打印数据异常\"}"), reply.received);
    }
}
