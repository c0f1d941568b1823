/*
 * Builds fixed sample print templates and matching sample data for trying out bill and report
 * printing. Each preview-model method fills an MPPrintModel whose uData holds the layout as a JSON
 * string. It then passes the model straight to the callback. Each data method returns a PrintData
 * whose fieldsData list names the columns and whose bodyData holds one string map per row, keyed
 * by those column names. Both pairs use the mdlId "0402". The bill pair builds its layout through
 * Gson, and the report pair uses a literal JSON text.
 */
package com.quanoro.mobile.print;

import com.quanoro.mobile.print.bill.ui.bean.FieldData;
import com.quanoro.mobile.print.bill.ui.bean.MPPrintModel;
import com.quanoro.mobile.print.bill.ui.bean.ModelItem;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.provider.BillDataCallback;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class TestUtils {

    /**
     * The callback runs synchronously on the caller's thread before this method returns, so the
     * model is ready as soon as the call ends.
     */
    public static void getTestPreviewModel(final BillDataCallback callback) {
        MPPrintModel model = new MPPrintModel();
        model.modelId = 0;
        model.mdlId = "0402";

        PrintModelData printModelData = new PrintModelData();
        printModelData.Widths = 69;
        printModelData.Title = "打印模板测试";
        ArrayList<ModelItem> items = new ArrayList<>();
        ModelItem modelItem = new ModelItem();
        modelItem.Source = 2;
        modelItem.autoweight = 1;
        // A comma-separated list of field keys; each key matches the second argument of a
        // FieldData built in getTestPrintData, in the same order.
        modelItem.Fields = "rowno,goodsname,price,qty,total";
        modelItem.grid = 1;

        // The layout has exactly one item, so all five fields sit in a single grid block.
        items.add(modelItem);

        printModelData.ItemList = items;
        Gson gson = new Gson();
        // The layout is passed as a JSON string in uData, not as an object, which is the same form
        // the report variant writes by hand.
        String dataString = gson.toJson(printModelData);

        model.uData = dataString;
        callback.onFinish(model);
    }

    public static PrintData getTestPrintData() {
        PrintData printData = new PrintData();
        printData.mdlId = "0402";
        printData.title = "销售单";

        ArrayList<FieldData> modelDataList = new ArrayList<>();
        // All five entries share the same first, fourth and fifth constructor arguments; only the
        // key and the label change.
        modelDataList.add(new FieldData("表体", "rowno", "行号", "", 2));
        modelDataList.add(new FieldData("表体", "goodsname", "商品名称", "", 2));
        modelDataList.add(new FieldData("表体", "price", "价格", "", 2));
        modelDataList.add(new FieldData("表体", "qty", "数量", "", 2));
        modelDataList.add(new FieldData("表体", "total", "金额", "", 2));

        ArrayList<HashMap<String, String>> bodyData = new ArrayList<>();
        // Ten rows are built, with i running from 0 to 9.
        for (int i = 0; i < 10; i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("goodsid", String.valueOf(i));
            map.put("goodsname", "商品" + i);
            map.put("qty", "2");
            // Price is twice the row index, so row 3 gets price 6, while qty stays 2. Total is
            // fixed at 15 in every row instead of being worked out from qty and price.
            map.put("price", String.valueOf(i * 2));
            map.put("total", String.valueOf(15));

            bodyData.add(map);
        }

        printData.fieldsData = modelDataList;
        printData.bodyData = bodyData;

        return printData;
    }


    /**
     * Follows the same synchronous callback pattern as getTestPreviewModel, but with a much wider
     * layout written as literal JSON text.
     */
    public static void getTestReportPreviewModel(final BillDataCallback callback) {
        MPPrintModel model = new MPPrintModel();
        model.modelId = 0;
        model.mdlId = "0402";
        // ItemList and templateRows each hold one entry, and both WeightDicts give the same 22
        // keys a weight of 1. That key set is the same as the comma-separated Fields list in
        // ItemList. Nothing here parses this text, so a syntax slip shows up only where uData is
        // read.
        model.uData = "{\n" +
                "\t\"PrintType\": 2,\n" +
                "\t\"TitlePerPage\": 1,\n" +
                "\t\"thick\": 0,\n" +
                "\t\"ItemList\": [{\n" +
                "\t\t\"skudisplay\": \"landscape\",\n" +
                "\t\t\"Align\": 0,\n" +
                "\t\t\"bold\": 0,\n" +
                "\t\t\"Source\": 2,\n" +
                "\t\t\"DoubleHW\": 0,\n" +
                "\t\t\"Truncate\": 0,\n" +
                "\t\t\"grid\": 1,\n" +
                "\t\t\"Fields\": \"goodscode,goodsname,barcode,goodsunit,price_1,price_2,price_3,price_1019,storeqty,storetotal,supname,classname,createtime,attr_1001,attr_1002,attr_1007,attr_1008,attr_1009,isstop,remarks,createuser,createusertime\",\n" +
                "\t\t\"skupivot\": \"\",\n" +
                "\t\t\"attrs\": \"\",\n" +
                "\t\t\"attrsFields\": [\"\"],\n" +
                "\t\t\"linkedbody\": 0,\n" +
                "\t\t\"WeightDict\": {\n" +
                "\t\t\t\"attr_1007\": 1,\n" +
                "\t\t\t\"attr_1009\": 1,\n" +
                "\t\t\t\"price_2\": 1,\n" +
                "\t\t\t\"classname\": 1,\n" +
                "\t\t\t\"price_3\": 1,\n" +
                "\t\t\t\"storetotal\": 1,\n" +
                "\t\t\t\"attr_1002\": 1,\n" +
                "\t\t\t\"goodscode\": 1,\n" +
                "\t\t\t\"attr_1008\": 1,\n" +
                "\t\t\t\"goodsunit\": 1,\n" +
                "\t\t\t\"goodsname\": 1,\n" +
                "\t\t\t\"price_1019\": 1,\n" +
                "\t\t\t\"supname\": 1,\n" +
                "\t\t\t\"storeqty\": 1,\n" +
                "\t\t\t\"remarks\": 1,\n" +
                "\t\t\t\"barcode\": 1,\n" +
                "\t\t\t\"createtime\": 1,\n" +
                "\t\t\t\"createuser\": 1,\n" +
                "\t\t\t\"price_1\": 1,\n" +
                "\t\t\t\"createusertime\": 1,\n" +
                "\t\t\t\"attr_1001\": 1,\n" +
                "\t\t\t\"isstop\": 1\n" +
                "\t\t},\n" +
                "\t\t\"autoweight\": 0,\n" +
                "\t\t\"skuFieldPrintMode\": 0,\n" +
                "\t\t\"breakdown\": 1\n" +
                "\t}],\n" +
                "\t\"templateId\": 1,\n" +
                "\t\"ShowTec\": 0,\n" +
                "\t\"bodyFixedBlankRowCount\": 0,\n" +
                "\t\"HeaderPerPage\": 1,\n" +
                "\t\"headerChangeArray\": [],\n" +
                "\t\"fontType\": 1,\n" +
                "\t\"Height\": 3,\n" +
                "\t\"ShowPrintTime\": 0,\n" +
                "\t\"templateRows\": [{\n" +
                "\t\t\"Align\": 0,\n" +
                "\t\t\"bold\": 0,\n" +
                "\t\t\"Source\": 2,\n" +
                "\t\t\"DoubleHW\": 0,\n" +
                "\t\t\"Truncate\": 0,\n" +
                "\t\t\"grid\": 1,\n" +
                "\t\t\"attrsFields\": [\"\"],\n" +
                "\t\t\"linkedbody\": 0,\n" +
                "\t\t\"WeightDict\": {\n" +
                "\t\t\t\"attr_1007\": 1,\n" +
                "\t\t\t\"attr_1009\": 1,\n" +
                "\t\t\t\"price_2\": 1,\n" +
                "\t\t\t\"classname\": 1,\n" +
                "\t\t\t\"price_3\": 1,\n" +
                "\t\t\t\"storetotal\": 1,\n" +
                "\t\t\t\"attr_1002\": 1,\n" +
                "\t\t\t\"goodscode\": 1,\n" +
                "\t\t\t\"attr_1008\": 1,\n" +
                "\t\t\t\"goodsunit\": 1,\n" +
                "\t\t\t\"goodsname\": 1,\n" +
                "\t\t\t\"price_1019\": 1,\n" +
                "\t\t\t\"supname\": 1,\n" +
                "\t\t\t\"storeqty\": 1,\n" +
                "\t\t\t\"remarks\": 1,\n" +
                "\t\t\t\"barcode\": 1,\n" +
                "\t\t\t\"createtime\": 1,\n" +
                "\t\t\t\"createuser\": 1,\n" +
                "\t\t\t\"price_1\": 1,\n" +
                "\t\t\t\"createusertime\": 1,\n" +
                "\t\t\t\"attr_1001\": 1,\n" +
                "\t\t\t\"isstop\": 1\n" +
                "\t\t},\n" +
                "\t\t\"autoweight\": 0,\n" +
                "\t\t\"skuFieldPrintMode\": 0,\n" +
                "\t\t\"breakdown\": 1\n" +
                "\t}],\n" +
                "\t\"Title\": \"商品\",\n" +
                "\t\"bodyChangeArray\": [],\n" +
                "\t\"printAllSku\": false,\n" +
                "\t\"FixedBodyRows\": 0,\n" +
                "\t\"Widths\": 105,\n" +
                "\t\"PageNumberStyle\": 2\n" +
                "}";
        callback.onFinish(model);
    }

    public static PrintData getTestReportPrintData() {
        PrintData printData = new PrintData();
        printData.mdlId = "0402";
        printData.title = "销售单";
        // This data sets modelId to 1, while getTestReportPreviewModel sets modelId 0 on its
        // model.
        printData.modelId = 1;

        ArrayList<FieldData> modelDataList = new ArrayList<>();
        // Twenty-one body fields follow, covering every key in the template's Fields list except
        // storeqty.
        modelDataList.add(new FieldData("表体", "goodscode", "行号", "", 2));
        modelDataList.add(new FieldData("表体", "goodsname", "商品名称", "", 2));
        modelDataList.add(new FieldData("表体", "barcode", "barcode", "", 2));
        modelDataList.add(new FieldData("表体", "goodsunit", "goodsunit", "", 2));
        modelDataList.add(new FieldData("表体", "price_1", "price_1", "", 2));
        modelDataList.add(new FieldData("表体", "price_2", "price_2", "", 2));
        modelDataList.add(new FieldData("表体", "price_3", "price_3", "", 2));
        modelDataList.add(new FieldData("表体", "price_1019", "price_1019", "", 2));
        modelDataList.add(new FieldData("表体", "storetotal", "storetotal", "", 2));
        modelDataList.add(new FieldData("表体", "supname", "supname", "", 2));
        modelDataList.add(new FieldData("表体", "classname", "classname", "", 2));
        modelDataList.add(new FieldData("表体", "createtime", "createtime", "", 2));
        modelDataList.add(new FieldData("表体", "attr_1001", "attr_1001", "", 2));
        modelDataList.add(new FieldData("表体", "attr_1002", "attr_1002", "", 2));
        modelDataList.add(new FieldData("表体", "attr_1007", "attr_1007", "", 2));
        modelDataList.add(new FieldData("表体", "attr_1008", "attr_1008", "", 2));
        modelDataList.add(new FieldData("表体", "attr_1009", "attr_1009", "", 2));
        modelDataList.add(new FieldData("表体", "isstop", "isstop", "", 2));
        modelDataList.add(new FieldData("表体", "remarks", "remarks", "", 2));
        modelDataList.add(new FieldData("表体", "createuser", "createuser", "", 2));
        modelDataList.add(new FieldData("表体", "createusertime", "createusertime", "", 2));
        // Sets data to null on each entry after it is built, so whatever the constructor put there
        // is thrown away.
        for (FieldData item : modelDataList) {
            item.data = null;
        }
        ArrayList<HashMap<String, String>> bodyData = new ArrayList<>();
        // Ten rows again, with i running from 0 to 9.
        for (int i = 0; i < 10; i++) {
            HashMap<String, String> map = new HashMap<>();
            // Only goodscode and goodsunit depend on the row index, so row 4 gets goodscode 4 and
            // goodsunit 8. Barcode is 2 and most other keys are 15 in every row.
            map.put("goodscode", String.valueOf(i));
            map.put("goodsname", "商品" + i);
            map.put("barcode", "2");
            map.put("goodsunit", String.valueOf(i * 2));
            map.put("price_1", String.valueOf(15));
            map.put("price_2", String.valueOf(15));
            map.put("price_3", String.valueOf(15));
            map.put("price_1019", String.valueOf(15));
            map.put("storetotal", String.valueOf(15));
            map.put("supname", String.valueOf(15));
            map.put("classname", String.valueOf(15));
            map.put("createtime", String.valueOf(15));
            map.put("attr_1001", String.valueOf(15));
            map.put("attr_1002", String.valueOf(15));
            map.put("attr_1007", String.valueOf(15));
            map.put("isstop", String.valueOf(15));
            map.put("remarks", String.valueOf(15));
            map.put("createuser", String.valueOf(15));
            // No row puts attr_1008, attr_1009 or storeqty, so a HashMap lookup for those keys
            // returns null.
            map.put("createusertime", String.valueOf(15));

            bodyData.add(map);
        }
        printData.fieldsData = modelDataList;
        printData.bodyData = bodyData;
        return printData;
    }
}
