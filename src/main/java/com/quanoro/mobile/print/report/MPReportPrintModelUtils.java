/*
 * Builds an OrderPrintData for printing from a print model and its data. Model items are split by
 * Source into header, detail and footer groups, and each group's comma-separated Fields become
 * Columns whose captions and values come from a lookup built from the data's fields.
 * Model2PrintData first rebuilds the shared static fieldMap from printData.fieldsData, and the
 * column loops then read it. The model's change arrays can override a field's caption through
 * getChangedCaption.
 */
package com.quanoro.mobile.print.report;

import android.text.TextUtils;

import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.bean.Headers;
import com.quanoro.mobile.print.bill.bean.OrderPrintData;
import com.quanoro.mobile.print.bill.ui.bean.FieldCaption;
import com.quanoro.mobile.print.bill.ui.bean.FieldData;
import com.quanoro.mobile.print.bill.ui.bean.ModelItem;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MPReportPrintModelUtils {

    /**
     * Keyed by field name plus type, so "qty" with type 2 gives "qty2", and each value is
     * {caption, data}. The map is static and is rebuilt on every Model2PrintData call.
     */
    private static HashMap<String, String[]> fieldMap;

    public static OrderPrintData Model2PrintData(PrintModelData modelData, PrintData printData) {
        if (modelData == null || printData == null) return null;
        // Both lists are required: fieldsData fills fieldMap, and bodyData becomes the printed
        // rows as-is.
        if (printData.fieldsData == null || printData.bodyData == null) return null;
        fieldData2Map(printData.fieldsData);

        OrderPrintData orderData = new OrderPrintData();
        orderData.title = modelData.Title;
        orderData.modelName = modelData.getModelName();
        orderData.bodyList = printData.bodyData;

        List<ModelItem> header = getModelItemByType(1, modelData.ItemList); //单据表头（Source=4 也算表头）
        List<ModelItem> footer = getModelItemByType(3, modelData.ItemList);//单据表尾（Source=0 也算表尾）
        List<ModelItem> bodyall = getModelItemByType(2, modelData.ItemList);//单据明细
        // Only the first detail item is used; any further Source 2 items are ignored.
        if (bodyall.size() >= 1) {
            Bodys bodys = new Bodys();
            ModelItem bodya = bodyall.get(0);
            bodys.skuDisplay = bodya.skudisplay;
            bodys.useGrid = bodya.grid == 1;
            bodys.cutOff = bodya.Truncate == 1;
            bodys.skuGap = bodya.breakdown == 1;
            bodys.autoWeight = bodya.autoweight == 1;
            bodys.skuString = bodya.skupivot;
            bodys.attrString = bodya.attrs;
            // For example, Fields "name,,qty" splits into "name", "" and "qty", and the empty
            // entry is skipped below.
            String[] arrCol = bodya.Fields.split(",");
            ArrayList<Column> columns = new ArrayList<>();
            for (String item : arrCol) {
                if (TextUtils.isEmpty(item))
                    continue;
                Column column = new Column();
                column.field = item;
                // Unlike header columns, a detail column is kept even without a fieldMap entry; it
                // just gets no caption.
                String[] cd = fieldMap.get(item + "2");
                if (cd != null) {
                    String caption = getChangedCaption(0, column.field, modelData);
                    if (TextUtils.isEmpty(caption))
                        caption = cd[0];
                    column.caption = caption;
                }
                columns.add(column);
            }
            bodys.columns = columns;
            orderData.bodys = bodys;
        }

        List<Headers> headerList = new ArrayList<>();
        for (int i = 0; i < header.size(); i++) {
            Headers h = new Headers();
            ModelItem item = header.get(i);
            ArrayList<Column> columns = new ArrayList<>();
            // Items grouped as header because their Source is 4 fail this check and produce a
            // Headers with an empty column list and default flags.
            if (item.Source == 1) {
                h.cutOff = item.Truncate == 1;
                h.doubleHW = item.DoubleHW == 1;
                String[] arrCol = item.Fields.split(",");
                for (String col : arrCol) {
                    if (TextUtils.isEmpty(col))
                        continue;
                    // Header fields are looked up with suffix "1", and fields missing from
                    // fieldMap are left off the line.
                    String[] cd = fieldMap.get(col + "1");
                    if (cd != null) {
                        Column c = new Column();
                        c.field = col;
                        c.type = item.Source;
                        String caption = getChangedCaption(1, c.field, modelData);
                        if (TextUtils.isEmpty(caption))
                            caption = cd[0];
                        c.caption = caption;
                        c.data = cd[1];
                        columns.add(c);
                    }
                }
            }
            h.headerList = columns;
            headerList.add(h);
        }
        orderData.headerList = headerList;

        List<Headers> footerList = new ArrayList<>();
        for (int i = 0; i < footer.size(); i++) {
            Headers h = new Headers();
            ModelItem item = footer.get(i);
            ArrayList<Column> columns = new ArrayList<>();
            // Likewise, Source 0 items in the footer group get an empty column list.
            if (item.Source == 3) {
                h.cutOff = item.Truncate == 1;
                h.doubleHW = item.DoubleHW == 1;
                String[] arrCol = item.Fields.split(",");
                for (String col : arrCol) {
                    if (TextUtils.isEmpty(col))
                        continue;
                    String[] cd = fieldMap.get(col + "3");
                    if (cd != null) {
                        Column c = new Column();
                        c.type = item.Source;
                        c.field = col;
                        String caption = getChangedCaption(1, c.field, modelData);
                        if (TextUtils.isEmpty(caption))
                            caption = cd[0];
                        c.caption = caption;
                        c.data = cd[1];
                        columns.add(c);
                    }
                }
            }
            h.headerList = columns;
            footerList.add(h);
        }
        orderData.footerList = footerList;
        return orderData;

    }

    /**
     * Reuses the map and clears its old entries; a later FieldData with the same field and type
     * replaces an earlier one.
     */
    private static void fieldData2Map(List<FieldData> list) {
        if (fieldMap == null)
            fieldMap = new HashMap<>();
        else
            fieldMap.clear();
        for (int i = 0; i < list.size(); i++) {
            FieldData fd = list.get(i);
            String[] cd = new String[2];
            cd[0] = fd.caption;
            cd[1] = fd.data;
            fieldMap.put(fd.field + fd.type, cd);
        }
    }

    /**
     * Returns the override title for field, "" for the "empty" placeholder, or null. Callers treat
     * both "" and null as no override and fall back to the fieldMap caption, so "empty" always
     * gets its mapped caption. Type 1 reads headerChangeArray; any other type reads
     * bodyChangeArray.
     */
    private static String getChangedCaption(int type, String field, PrintModelData printModel) {
        if (TextUtils.equals(field, "empty"))
            return "";
        List<FieldCaption> changelist;
        if (type == 1)
            changelist = printModel.headerChangeArray;
        else
            changelist = printModel.bodyChangeArray;
        if (changelist == null)
            return null;
        // Scanning backwards means the last entry for a field wins when the field appears more
        // than once.
        for (int j = changelist.size() - 1; j >=0; --j) {
            FieldCaption item = changelist.get(j);
            if (item.field.equals(field)) {
                return item.title;
            }
        }
        return null;
    }

    /**
     * Keeps list order. Type 1 also accepts Source 4, type 3 also accepts Source 0, and other
     * types must match Source exactly; for example, Sources [1,4,2,0] give [1,4] for type 1, [2]
     * for 2 and [0] for 3.
     */
    private static List<ModelItem> getModelItemByType(int type, List<ModelItem> items) {
        List<ModelItem> result = new ArrayList<>();
        for (ModelItem item : items) {
            if (type == 1) {  //单据表头（Source=4 要包括在内）
                if (type != item.Source && item.Source != 4 )
                    continue;
            } else if (type == 3) {// 1,2,3:单据表头/明细/表尾 0当成3时要包括在内
                if (type != item.Source && item.Source != 0 )
                    continue;
            } else if (type != item.Source) {
                continue;
            }
            result.add(item);
        }
        return result;
    }
}
