/*
 * Post-processes an OrderPrintData before printing: removeEmptyColumn drops detail columns that
 * have no value in any row, and setTotalColumn labels the last row's first column as the total.
 * Both edit the passed object in place.
 */
package com.quanoro.mobile.print.report;

import android.text.TextUtils;

import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.bean.OrderPrintData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class MPReportPrintUtils {

    private MPReportPrintUtils() {
    }

    /**
     * True when no row has a non-empty value for field, which includes the case where body has no
     * rows.
     */
    private static boolean emptyColumn(List<HashMap<String, String>> body, String field) {
        for (HashMap<String, String> item : body) {
            String value = item.get(field);
            if (!TextUtils.isEmpty(value))
                return false;
        }
        return true;
    }

    public static void removeEmptyColumn(OrderPrintData data) {
        if (data == null)
            return;
        // With no rows nothing is removed, even though every column would count as empty.
        if (data.bodyList.size() > 0) {
            Bodys bodys = data.bodys;
            if (bodys != null) {
                Iterator<Column> iterator = bodys.columns.iterator();
                while (iterator.hasNext()) {
                    Column item = iterator.next();
                    if (emptyColumn(data.bodyList, item.field)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public static void setTotalColumn(OrderPrintData data, boolean curFreezery) {
        if (!curFreezery) // 强制设置“合计”
            return;
        if (data.bodys == null)
            return;
        // The label overwrites the last row's value for the first column's field; with columns
        // [name, qty], the last row gets name = "合计".
        if (data.bodys.columns.size() > 0 && data.bodyList.size() > 0) {
            String field = data.bodys.columns.get(0).field;
            HashMap<String, String> item = data.bodyList.get(data.bodyList.size() - 1);
            item.put(field, "合计");
        }
    }


}
