/*
 * Turns a print template (PrintModelData) and one bill's values (PrintData) into an OrderPrintData
 * layout with header rows, a body column set and footer rows. It also offers helpers that read
 * pivot, SKU and column settings from a template. Model2PrintData first refills the shared
 * fieldMap from the bill's field data, then resolves each template field against it, taking
 * caption overrides from getChangedCaption and widths from getWeight. Template items are sorted
 * into top, body and bottom groups by their Source code through getModelItemByType.
 * controlPrintPermission can then replace cost fields in a built result with "*", using the
 * provider's cost field list.
 */
package com.quanoro.mobile.print.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.bean.Headers;
import com.quanoro.mobile.print.bill.bean.OrderPrintData;
import com.quanoro.mobile.print.bill.bean.PivotPrintBean;
import com.quanoro.mobile.print.bill.ui.bean.FieldCaption;
import com.quanoro.mobile.print.bill.ui.bean.FieldData;
import com.quanoro.mobile.print.bill.ui.bean.MPPrintModel;
import com.quanoro.mobile.print.bill.ui.bean.ModelItem;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.bill.ui.graphic.GraphicBean;
import com.quanoro.mobile.print.provider.AttrProvider;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.provider.PrintProvider;
import com.quanoro.mobile.print.provider.SkuProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MPModelUtils {

    /**
     * Holds the latest bill's field data as caption and value pairs under keys like "qty_body" or
     * "title_header"; it is shared by all calls and rebuilt at the start of each Model2PrintData,
     * so it reflects only the last bill converted.
     */
    private static HashMap<String, String[]> fieldMap;

    public static OrderPrintData Model2PrintData(PrintModelData printModelData, PrintData data) {
        // Returns null instead of an empty layout when the template, the bill, or either of its
        // field or body lists is missing.
        if (printModelData == null || data == null || data.fieldsData == null || data.bodyData == null) {
            return null;
        }

        // Must run before the lookups below, because plain body fields and header and footer field
        // lists take their caption and value from fieldMap.
        fieldData2Map(data.fieldsData);

        OrderPrintData orderPrintData = new OrderPrintData();
        orderPrintData.title = printModelData.Title;
        orderPrintData.modelName = printModelData.getModelName();

        // Body rows are handed over as they are; only the column definitions are built here.
        orderPrintData.bodyList = data.bodyData;

        // Top takes Source 1, 4 and 5 items, bottom takes 3, 0 and 6, and the body takes only
        // Source 2.
        ArrayList<ModelItem> top = (ArrayList<ModelItem>) getModelItemByType(1, printModelData.ItemList);
        ArrayList<ModelItem> bottom = (ArrayList<ModelItem>) getModelItemByType(3, printModelData.ItemList);
        ArrayList<ModelItem> middle = (ArrayList<ModelItem>) getModelItemByType(2, printModelData.ItemList);

        // Body 初始化
        if (middle.size() >= 1) {
            Bodys bodys = new Bodys();

            // Only the first Source 2 item defines the body; later ones are ignored, and with none
            // the result gets no bodys at all.
            ModelItem bodyItem = middle.get(0);
            ArrayList<Column> bodyColumnList = new ArrayList<Column>();

            bodys.skuDisplay = bodyItem.skudisplay;
            bodys.useGrid = bodyItem.grid == 1;
            bodys.cutOff = bodyItem.Truncate == 1;
            bodys.skuGap = bodyItem.breakdown == 1;
            bodys.skuString = bodyItem.skupivot;
            bodys.autoWeight = bodyItem.autoweight == 1;
            bodys.pivotSkuKey = bodyItem.pivotskukey;
            bodys.attrString = bodyItem.attrs;

            // Fields is a comma separated list that must not be null; empty entries, such as the
            // middle one in "a,,b", are skipped.
            String[] fileds = bodyItem.Fields.split(",");

            for (String filed : fileds) {
                if (TextUtils.isEmpty(filed)) {
                    continue;
                }

                //使用sku分列显示,并且sku单独为其中的字段
                if (bodys.skuGap && filed.equals("sku") && !TextUtils.isEmpty(bodys.skuString)) {
                    // With breakdown on and a non-empty skupivot, the single "sku" entry expands
                    // to one column per SKU key, so "sku1,sku2" gives two columns; with breakdown
                    // off, "sku" falls through to the plain field lookup below.
                    String[] skuProvider = bodys.skuString.split(",");
                    SkuProvider skuBean = ((BillPrintProvider) MPPrintManager.getPrintManager().getPrintProvider()).getSkuProvider();
                    for (String skuItemFiled : skuProvider) {
                        // Under grouppivot the pivot SKU key gets no column of its own, so
                        // "sku1,sku2" with pivot key "sku2" yields only a sku1 column.
                        if (TextUtils.equals(skuItemFiled, bodys.pivotSkuKey) && "grouppivot".equals(bodys.skuDisplay)) {
                            //分组透视的sku不单独成列
                        } else {
                            Column column = new Column();
                            column.field = skuItemFiled;
                            if (skuBean != null) {
                                column.caption = skuBean.getSkuCaption(skuItemFiled);
                            }
                            column.weight = getWeight(skuItemFiled, bodyItem.WeightDict);
                            bodyColumnList.add(column);
                        }
                    }
                    continue;
                }

                if ("goodsattr".equals(filed)) {
                    // attrs must be non-null when "goodsattr" is listed; each non-empty entry
                    // becomes one column.
                    String[] skuProvider = bodys.attrString.split(",");
                    AttrProvider attrProvider = ((BillPrintProvider) MPPrintManager.getPrintManager().getPrintProvider()).getBillAttrProvider();
                    for (String skuItemFiled : skuProvider) {
                        if (!TextUtils.isEmpty(skuItemFiled)) {
                            Column column = new Column();
                            column.field = skuItemFiled;
                            // The attribute type id is the number after the first underscore, so
                            // "attr_12" gives 12; without an underscore indexOf returns -1 and the
                            // whole entry is parsed, and a non-numeric part throws
                            // NumberFormatException.
                            column.caption = attrProvider.getAttrtypeName(Integer.parseInt(skuItemFiled.substring(skuItemFiled.indexOf("_") + 1)));
                            column.weight = getWeight(skuItemFiled, bodyItem.WeightDict);
                            bodyColumnList.add(column);
                        }
                    }
                    continue;
                }

                // Body fields are looked up with the "_body" suffix, matching FieldData entries of
                // type 2.
                String[] data1 = fieldMap.get(filed + getFieldKey(2));
                Column column = new Column();
                column.field = filed;
                if (data1 != null) {
                    // Type 0 selects the body override list; an override wins unless it is null or
                    // empty, in which case the bill's own caption is kept.
                    String caption = getChangedCaption(0, column.field, printModelData);
                    column.caption = TextUtils.isEmpty(caption) ? data1[0] : caption;
                    column.weight = getWeight(filed, bodyItem.WeightDict);
                } else {
                    // An unknown field still gets a column, with a blank caption and no weight set
                    // here.
                    column.caption = "";
                }

                bodyColumnList.add(column);
            }
            bodys.columns = bodyColumnList;
            orderPrintData.bodys = bodys;
        }

        // top初始化
        ArrayList<Headers> list = new ArrayList<Headers>();
        for (int j = 0, len = top.size(); j < len; j++) {
            Headers headers = new Headers();
            ModelItem item = top.get(j);
            ArrayList<Column> columnList = new ArrayList<Column>();

            // Source 1 rows list bill fields; Source 4 and 5 rows carry one standalone element
            // such as text, an image, a QR code or a mixed graphic.
            if (item.Source == 1) {
                headers.cutOff = item.Truncate == 1;
                headers.doubleHW = item.DoubleHW == 1;
                headers.useGrid = item.grid == 1;
                headers.boldText = item.bold == 1;
                headers.linkBody = item.linkedbody == 1;
                String[] fileds = item.Fields.split(",");

                for (String filed : fileds) {
                    if (TextUtils.isEmpty(filed)) {
                        continue;
                    }
                    // Header fields use the "_header" suffix, which fieldData2Map gives to every
                    // FieldData type other than 2.
                    String[] data1 = fieldMap.get(filed + getFieldKey(1));
                    Column column = new Column();
                    column.field = filed;
                    column.type = item.Source;
                    if (data1 != null) {
                        String caption = getChangedCaption(1, column.field, printModelData);
                        column.caption = TextUtils.isEmpty(caption) ? data1[0] : caption;
                        column.data = data1[1];
                    } else {
                        column.caption = "";
                        column.data = "";
                    }
                    columnList.add(column);
                }
            } else {
                Column column = new Column();
                column.type = item.Source;
                column.field = item.Fields;
                column.lineType = item.LineType;
                headers.useGrid = item.grid == 1;
                headers.linkBody = item.linkedbody == 1;
                headers.doubleHW = item.DoubleHW == 1;
                headers.boldText = item.bold == 1;
                if (item.Source == 5) {
                    column.align = 0;
                    column.caption = "图文混排";
                    // item.Text is parsed as JSON into a GraphicBean; a malformed string throws
                    // from Gson and aborts the whole conversion.
                    column.graphicBean = new Gson().fromJson(item.Text, GraphicBean.class);
                } else {
                    // LineType 2 uses the Fields text itself as the caption, LineType 3 and every
                    // other value get fixed labels, and the alignment comes from the item.
                    column.caption = item.LineType == 2 ? item.Fields : (item.LineType == 3 ? "二维码" : "图片");
                    column.align = item.Align;
                }
                columnList.add(column);
            }
            headers.headerList = columnList;
            list.add(headers);
        }
        orderPrintData.headerList = list;

        //bottom初始化
        ArrayList<Headers> bottomList = new ArrayList<Headers>();
        for (int k = 0; k < bottom.size(); k++) {
            Headers headers = new Headers();
            ModelItem item = bottom.get(k);
            ArrayList<Column> columnList = new ArrayList<Column>();
            // Same handling as the top rows, but here Source 3 holds field lists and Source 0 and
            // 6 hold single elements, with 6 being the mixed graphic row.
            if (item.Source == 3) {
                headers.cutOff = item.Truncate == 1;
                headers.doubleHW = item.DoubleHW == 1;
                headers.useGrid = item.grid == 1;
                headers.boldText = item.bold == 1;
                headers.linkBody = item.linkedbody == 1;
                String[] fileds = item.Fields.split(",");
                for (String filed : fileds) {
                    if (TextUtils.isEmpty(filed)) {
                        continue;
                    }
                    String[] data1 = fieldMap.get(filed + getFieldKey(1));
                    Column column = new Column();
                    column.type = item.Source;
                    column.field = filed;

                    if (data1 != null) {
                        String caption = getChangedCaption(1, column.field, printModelData);
                        column.caption = TextUtils.isEmpty(caption) ? data1[0] : caption;
                        column.data = data1[1];
                    } else {
                        column.data = "";
                        column.caption = "";
                    }
                    columnList.add(column);
                }
            } else {
                Column column = new Column();
                column.field = item.Fields;
                column.type = item.Source;
                column.lineType = item.LineType;
                headers.useGrid = item.grid == 1;
                headers.linkBody = item.linkedbody == 1;
                headers.doubleHW = item.DoubleHW == 1;
                headers.boldText = item.bold == 1;
                if (item.Source == 6) {
                    column.align = 0;
                    column.caption = "图文混排";
                    column.graphicBean = new Gson().fromJson(item.Text, GraphicBean.class);
                } else {
                    column.caption = item.LineType == 2 ? item.Fields : (item.LineType == 3 ? "二维码" : "图片");
                    column.align = item.Align;
                }
                columnList.add(column);
            }
            headers.headerList = columnList;
            bottomList.add(headers);
        }
        orderPrintData.footerList = bottomList;
        return orderPrintData;
    }

    /**
     * 控制是否有打印成本和查看成本权限
     */
    public static void controlPrintPermission(OrderPrintData printData) {
        // printData must be non-null; each list inside it may be null and is then skipped.
        if (printData.headerList != null) {
            for (int i = 0; i < printData.headerList.size(); i++) {
                ArrayList<Column> arrayList = printData.headerList.get(i).headerList;
                if (arrayList != null) {
                    for (int j = 0; j < arrayList.size(); j++) {
                        Column column = arrayList.get(j);
                        if (needControlPrintCost(column.field)) {
                            // Header and footer values are masked even when empty, unlike the body
                            // values below.
                            column.data = "*";
                        }
                    }
                }
            }
        }

        if (printData.footerList != null) {
            for (int i = 0; i < printData.footerList.size(); i++) {
                ArrayList<Column> arrayList = printData.footerList.get(i).headerList;
                if (arrayList != null) {
                    for (int j = 0; j < arrayList.size(); j++) {
                        Column column = arrayList.get(j);
                        if (needControlPrintCost(column.field)) {
                            column.data = "*";
                        }
                    }
                }
            }
        }

        if (printData.bodyList != null) {
            for (int i = 0; i < printData.bodyList.size(); i++) {
                for (Map.Entry<String, String> entry : printData.bodyList.get(i).entrySet()) {
                    if (needControlPrintCost(entry.getKey())) {
                        // Empty body values stay empty, so a blank cell does not print as "*".
                        if (!TextUtils.isEmpty(entry.getValue())) {
                            entry.setValue("*");
                        }
                    }
                }
            }
        }
    }

    private static void fieldData2Map(List<FieldData> fieldData) {
        // One map is reused across calls and cleared first, so fields from an earlier bill do not
        // carry over; a later entry with the same field and suffix overwrites an earlier one.
        if (fieldMap == null) {
            fieldMap = new HashMap<String, String[]>();
        } else if (!fieldMap.isEmpty()) {
            fieldMap.clear();
        }

        for (int i = 0, len = fieldData.size(); i < len; i++) {
            FieldData tempFieldData = fieldData.get(i);

            String[] data = new String[2];
            data[0] = tempFieldData.caption;
            data[1] = tempFieldData.data;
            // Type 2 gets "_body" and any other type gets "_header"; for example field "qty" of
            // type 2 becomes "qty_body".
            fieldMap.put(tempFieldData.field + getFieldKey(tempFieldData.type), data);
        }
    }

    private static String getChangedCaption(int type, String key, PrintModelData printModelData) {
        // The "empty" field always gets an empty override, which callers treat like no override,
        // so they fall back to the bill caption.
        if (TextUtils.equals(key, "empty")) {
            return "";
        }

        ArrayList<FieldCaption> fieldCaptions;
        if (type == 1) {
            fieldCaptions = printModelData.headerChangeArray;
        } else {
            fieldCaptions = printModelData.bodyChangeArray;
        }

        if (fieldCaptions == null) {
            return null;
        }

        int len = fieldCaptions.size();
        // Searching from the end makes the last entry win when a field is listed more than once.
        int index = len - 1;
        for (int i = index; i >= 0; i--) {
            FieldCaption fieldCaption = fieldCaptions.get(i);
            if (fieldCaption.field.equals(key)) {
                return fieldCaption.title;
            }
        }

        return null;
    }

    private static String getFieldKey(int type) {
        return type == 2 ? "_body" : "_header";
    }

    /**
     * Type 1 gathers top items (Source 1, 4 or 5), type 3 gathers bottom items (Source 3, 0 or 6),
     * and any other type matches Source exactly; items must not be null.
     */
    public static ArrayList<ModelItem> getModelItemByType(int type, List<ModelItem> items) {
        ArrayList<ModelItem> modelItemArrayList = new ArrayList();

        for (ModelItem item : items) {
            if (type == 1) {
                if (type == item.Source || item.Source == 4 || item.Source == 5) {
                    modelItemArrayList.add(item);
                }
            } else if (type == 3) {
                if (type == item.Source || item.Source == 0 || item.Source == 6) {
                    modelItemArrayList.add(item);
                }
            } else if (type == item.Source) {
                modelItemArrayList.add(item);
            }
        }
        return modelItemArrayList;
    }

    public static String getModelTitle(MPPrintModel model) {
        if (model == null) {
            return "";
        }
        try {
            // A JSON parse failure is printed and yields an empty title, the same as a null model.
            return getModelTitle(new Gson().fromJson(model.uData, PrintModelData.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getModelTitle(PrintModelData model) {
        if (model == null) {
            return "";
        }
        if (model.PrintType == 1) {
            // PrintType 1 and 2 each get their own prefix, with 2 also adding the paper size from
            // Height; every other PrintType falls to the third prefix.
            return "热敏(" + PrinterFactory.getWidth(model.Widths) + ")";
        } else if (model.PrintType == 2) {
            return "针式(" + PrinterFactory.getWidth(model.Widths) + PrinterFactory.getSize(model.Height) + ")";
        } else {
            return "国标(" + PrinterFactory.getWidth(model.Widths) + ")";
        }
    }

    public static PivotPrintBean getPivotInfo(PrintModelData printModelData) {
        PivotPrintBean pivotPrintBean = new PivotPrintBean();
        if (printModelData == null) {
            return pivotPrintBean;
        }
        // Only the first Source 2 item is read, as in Model2PrintData.
        ArrayList<ModelItem> items = getModelItemByType(2, printModelData.ItemList);
        if (items.size() < 1) {
            return pivotPrintBean;
        }

        ModelItem bodyItem = items.get(0);

        //初始化sku

        boolean shouldColumnDisplay = bodyItem.Fields.contains("sku") && !TextUtils.isEmpty(bodyItem.pivotskukey) && bodyItem.skupivot.contains(bodyItem.pivotskukey);
        // The check needs "sku" as a substring of Fields, a non-empty pivot key, and that key
        // inside skupivot; otherwise the default bean returns with neither pivot mode nor skuGap
        // set.
        if (!shouldColumnDisplay) {
            return pivotPrintBean;
        }

        if ("pivot".equals(bodyItem.skudisplay) && !TextUtils.isEmpty(bodyItem.pivotskukey)) {
            pivotPrintBean.pivot = true;
            pivotPrintBean.skuKey = bodyItem.pivotskukey;
        }

        // skudisplay cannot equal both values, so at most one of pivot and pivotGroup is set.
        if ("grouppivot".equals(bodyItem.skudisplay) && !TextUtils.isEmpty(bodyItem.pivotskukey)) {
            pivotPrintBean.pivotGroup = true;
            pivotPrintBean.skuKey = bodyItem.pivotskukey;
            HashMap<String, Float> weightMap = bodyItem.WeightDict;
            float weight = 1f;
            // The group column weight comes from the "grouppivot" entry of WeightDict, or 1 when
            // that entry is absent.
            if (weightMap != null && weightMap.containsKey("grouppivot")) {
                weight = weightMap.get("grouppivot");
            }
            pivotPrintBean.weight = weight;
        }

        pivotPrintBean.skuGap = bodyItem.breakdown == 1;

        return pivotPrintBean;
    }

    public static PrintConfig getPrintConfig(PrintModelData modelData, int printNum) {
        // modelData must be non-null; printNum is written onto whatever config object the template
        // returns.
        PrintConfig printConfig = modelData.getPrintConfig();
        printConfig.printNum = printNum;
        return printConfig;
    }

    public static ArrayList<String> getSelectedColumn(ArrayList<ModelItem> printModelData) {
        // Stays null when there is no Source 2 item or its Fields is null, and either case returns
        // an empty list.
        String[] bodyItemLevel0 = null;
        for (ModelItem modelItem : printModelData) {
            if (2 != modelItem.Source) {
                continue;
            }
            if (modelItem.Fields != null) {
                // An empty Fields string splits into one empty entry, so the result is a list
                // holding "" rather than an empty list.
                bodyItemLevel0 = modelItem.Fields.split(",");
            }
            break;
        }

        if (bodyItemLevel0 == null || bodyItemLevel0.length == 0) {
            return new ArrayList<>();
        }
        ArrayList list = new ArrayList<>();
        Collections.addAll(list, bodyItemLevel0);
        return list;
    }

    public static String[] getSkuString(PrintModelData printModelData) {
        // With no Source 2 item in the template, the caller gets an array of five nulls, not an
        // empty array.
        String[] skuString = new String[5];
        for (ModelItem item : printModelData.ItemList) {
            if (item.Source == 2) {
                // Only the first Source 2 item counts, and its skupivot must be non-null.
                skuString = item.skupivot.split(",");
                return skuString;
            }
        }
        return skuString;
    }

    private static float getWeight(String filed, HashMap<String, Float> weightMap) {
        // A missing map or key yields the default weight of 1.
        float weight = 1f;
        if (weightMap == null) {
            return weight;
        }

        if (weightMap.containsKey(filed)) {
            weight = weightMap.get(filed);
        }
        return weight;
    }

    private static boolean needControlPrintCost(String filed) {
        // The provider's cost field list is read again on every call, and a null provider or null
        // list masks nothing.
        PrintProvider printProvider = MPPrintManager.getPrintManager().getPrintProvider();
        ArrayList<String> costFields = new ArrayList<>();
        if (printProvider != null && printProvider.getCostField() != null) {
            Collections.addAll(costFields, printProvider.getCostField());
        }
        return costFields.contains(filed);
    }

    public static PrintModelData parsePrintModelData(MPPrintModel printModel) {
        PrintModelData modelData;
        try {
            // A null printModel or malformed JSON is caught and replaced by an empty
            // PrintModelData instead of an exception.
            modelData = new Gson().fromJson(printModel.uData, PrintModelData.class);
        } catch (Exception e) {
            e.printStackTrace();
            modelData = new PrintModelData();
        }
        return modelData;
    }

    /**
     * Like getPivotInfo, this needs "sku" in Fields and the pivot key inside skupivot, but it does
     * not check that the key is non-empty.
     */
    private static boolean shouldPivotDisplay(ModelItem bodyItem) {
        boolean fieldContainSku = bodyItem.Fields.contains("sku") && bodyItem.skupivot.contains(bodyItem.pivotskukey);
        if (!fieldContainSku) {
            return false;
        }
        ArrayList<String> fieldList = new ArrayList<>();
        Collections.addAll(fieldList, bodyItem.Fields.split(","));

        //使用sku显示，并且sku是第二sku，SkuGroup为pivot，并且字段有数量，则商品规格不显示
        if (TextUtils.equals(bodyItem.pivotskukey, "sku2") && (TextUtils.equals(bodyItem.skudisplay, "grouppivot") || TextUtils.equals(bodyItem.skudisplay, "pivot")) && fieldList.contains("qty")) {
            // Example: pivot key "sku2", display "pivot" or "grouppivot", and "qty" as an exact
            // entry of Fields give false; any other combination that passes the first check gives
            // true.
            return false;
        }
        return true;
    }
}
