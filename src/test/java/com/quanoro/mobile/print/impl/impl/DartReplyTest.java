/*
 * Robolectric tests that drive the providers through FlutterHost. Each test puts the Dart answer
 * for a method name into host.answers and starts a provider call. It then calls host.settle()
 * before checking what reached the callbacks, along with host.requests, the list of requests sent.
 * The cases are barcode and report model replies, a bill print with empty data, and a size-group
 * summary whose SKU lookup is answered by a list that reads the last request.
 */
package com.quanoro.mobile.print.impl.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.bean.OrderPrintData;
import com.quanoro.mobile.print.bill.ui.bean.FieldData;
import com.quanoro.mobile.print.bill.ui.bean.MPPrintModel;
import com.quanoro.mobile.print.bill.ui.bean.ModelItem;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.impl.utils.ProviderBuilder;
import com.quanoro.mobile.print.printer.printer.Printer;
import com.quanoro.mobile.print.provider.BarDataCallback;
import com.quanoro.mobile.print.provider.BillDataCallback;
import com.quanoro.mobile.print.provider.defaults.SumUtils;
import com.quanoro.mobile.print.utils.MPModelUtils;

import me.box.plugin.printing.example.FlutterHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Dart's replies to the providers' callMethod requests, and the print result the plugin sends back.
 */
@RunWith(RobolectricTestRunner.class)
public class DartReplyTest {

    /**
     * One host per test instance; JUnit builds a new instance for each test method, so answers and
     * requests do not carry over.
     */
    private final FlutterHost host = new FlutterHost();

    /**
     * Stores the reply, then collects every object handed to onFinish. The list shows both whether
     * the callback ran and how many times.
     */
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
        // Width and height in the JSON become the float fields, and the single data item keeps its
        // title.
        List<BPrintData> received = barcodeModel("{\"width\":40,\"height\":30,"
                + "\"data\":[{\"type\":0,\"field\":\"goodsname\",\"title\":\"品名\",\"x\":10,\"y\":10}]}");

        assertEquals(1, received.size());
        BPrintData model = received.get(0);
        assertEquals(40f, model.width, 0);
        assertEquals(30f, model.height, 0);
        assertEquals("品名", model.data.get(0).title);
        // The last request sent to Dart must be the barcode model method.
        assertEquals("getBarcodePrintModel", host.requests.get(host.requests.size() - 1).method);
    }

    @Test
    public void emptyBarcodeModelReachesTheCallbackAsNull() {
        // An empty answer still reaches the callback exactly once, with a null model.
        List<BPrintData> received = barcodeModel("");

        assertEquals(1, received.size());
        assertNull(received.get(0));
    }

    /** The report's header fields (type 1) replace the template's header rows, three to a row. */
    @Test
    public void reportModelGetsHeaderFieldsInThrees() {
        // Four header fields (type 1) and one body field (type 2). The template's old header row
        // must be replaced by rows built from these four.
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

        // The preview request carries the model id given to the provider as JSON.
        assertEquals("{\"mdlId\":\"r1\"}", host.requests.get(host.requests.size() - 1).arguments);
        List<String> rows = new ArrayList<>();
        for (ModelItem item : MPModelUtils.parsePrintModelData(received.get(0)).ItemList) {
            rows.add(item.Source + ":" + item.Fields);
        }
        // The body row is kept first. The four header fields follow in rows of three: billno,
        // date, customer, then remark alone.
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
        // printWithoutPreview is 1, so the bill goes straight to printing without the preview
        // screen. The empty printData must therefore end the call.
        args.put("printWithoutPreview", 1);
        FlutterHost.Reply reply = host.call("printBill", args);

        // A single-element list proves the data-error result is sent once, as success with the
        // PrintResult JSON.
        assertEquals(Collections.singletonList("success {\"code\":" + Printer.PRINT_STATE_OTHER_ERROR
                + ",\"message\":\"打印数据异常\"}"), reply.received);
    }

    /** Dart's getGoodsSku answer for the goods that the request names: its sizes, as "sid:sname". */
    private class GoodsSkus extends AbstractList<Map<String, String>> {
        private final Map<Integer, String[]> sizes = new HashMap<>();

        private String[] asked() {
            String request = (String) host.requests.get(host.requests.size() - 1).arguments;
            return sizes.get(new Gson().fromJson(request, JsonObject.class).get("goodsId").getAsInt());
        }

        @Override
        public Map<String, String> get(int i) {
            // An entry such as "1:S" becomes sid 1 and sname S.
            String[] sku = asked()[i].split(":");
            Map<String, String> map = new HashMap<>();
            map.put("sid", sku[0]);
            map.put("sname", sku[1]);
            return map;
        }

        @Override
        public int size() {
            return asked().length;
        }
    }

    /**
     * multipleqty is set equal to qty on every test row.
     */
    private static HashMap<String, String> row(String goodsid, String goodsname, String sizeId, String size, String qty) {
        HashMap<String, String> row = new HashMap<>();
        row.put("goodsid", goodsid);
        row.put("goodsname", goodsname);
        row.put("sizeId", sizeId);
        row.put("size", size);
        row.put("qty", qty);
        row.put("multipleqty", qty);
        return row;
    }

    /**
     * A bill pivoted by size in groups, with no size column: each goods gets one line with its
     * quantity under each size, and goods of another size set get a header row of their own.
     */
    @Test
    public void sizeGroupPivotSumsEachGoodsIntoOneLine() {
        ProviderBuilder.buildBillProvider(MPPrintManager.getPrintManager().buildBillProvider(), null, host.activity, 1, "B1", "m1");
        GoodsSkus skus = new GoodsSkus();
        skus.sizes.put(1, new String[]{"1:S", "2:M", "3:L"});
        skus.sizes.put(2, new String[]{"4:XL"});
        host.answers.put("getGoodsSku", skus);
        // The template pivots the body by size in groups, with no size column of its own.
        PrintModelData template = new Gson().fromJson("{\"ItemList\":[{\"Source\":2,\"Fields\":\"goodsname,sku,qty\","
                + "\"skupivot\":\"size\",\"pivotskukey\":\"size\",\"skudisplay\":\"grouppivot\",\"breakdown\":1}]}", PrintModelData.class);
        PrintData data = new PrintData();
        data.fieldsData = new ArrayList<>();
        for (String field : new String[]{"goodsname", "sku", "qty"}) {
            data.fieldsData.add(new FieldData("表体", field, field, "", 2));
        }
        data.bodyData = new ArrayList<>();
        // Goods 1 has S twice (1 and 3) and M once (2): total 6, S 4, M 2, L empty. Goods 2 has
        // only XL, with 5.
        data.bodyData.add(row("1", "衬衫", "1", "S", "1"));
        data.bodyData.add(row("1", "衬衫", "2", "M", "2"));
        data.bodyData.add(row("1", "衬衫", "1", "S", "3"));
        data.bodyData.add(row("2", "帽子", "4", "XL", "5"));

        List<OrderPrintData> summed = new ArrayList<>();
        // Summing asks Dart for each goods' SKUs, so settle must run before summed is read.
        SumUtils.sumPrintData(template, data, template.printAllSku, summed::add);
        host.settle();

        // one line per goods, its cells in column order: goodsname, qty, then the sizes S, M, L
        List<String> lines = new ArrayList<>();
        for (HashMap<String, String> line : summed.get(0).bodyList) {
            StringJoiner cells = new StringJoiner("|");
            for (Column column : summed.get(0).bodys.columns) {
                cells.add(line.getOrDefault(column.field, ""));
            }
            lines.add(cells.toString());
        }
        // Goods 1 fills its size set S, M, L. Goods 2 has another size set, so a header row
        // putting XL in the first size column comes first. Its 5 then sits under that column.
        assertEquals("[衬衫|6|4|2|, ||XL||, 帽子|5|5||]", lines.toString());
    }
}
