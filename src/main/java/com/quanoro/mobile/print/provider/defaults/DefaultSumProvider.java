/*
 * Merges the body rows of a print bill that share the same key fields, in three modes. sumDetail
 * folds duplicate detail rows into one and sums qty, multipleqty and total. sumPivot folds rows
 * that differ only in the size dimension named by panyStr into one row whose sku text lists each
 * size with its quantity. sumPivotGroup turns those sizes into extra title columns of order.bodys
 * and inserts a header row for each group of sizes. Each mode builds a string key per row, keeps
 * the first-seen key order in a list and the rows per key in a TreeMap, then rebuilds the row
 * list, with the first row of each key carrying the merged values. The pivot modes read size data
 * through the SkuProvider of the global print manager, so that provider must be set up first.
 */
package com.quanoro.mobile.print.provider.defaults;

import android.text.TextUtils;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.bean.OrderPrintData;
import com.quanoro.mobile.print.bill.ui.bean.FieldData;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.provider.BillSumProvider;
import com.quanoro.mobile.print.provider.DecimalProvider;
import com.quanoro.mobile.print.provider.SkuProvider;
import com.quanoro.mobile.print.utils.DataFormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Only the columns the caller chose take part in the merge key, and rowno is renumbered only when
 * it is chosen; sumDetail and sumPivot also admit the sku column without it being chosen.
 */
public class DefaultSumProvider extends BillSumProvider {

    /**
     * Field holding the joined size text; sumDetail and sumPivot let it into the merge key even
     * when it is not a selected column.
     */
    public static final String SKU = "sku";

    private final String QTY = "qty";
    private final String MULTIPLE_QTY = "multipleqty";
    private final String MULTIPLE_UNIT = "multiplegoodsunit";
    private final String MULTIPLE_BDPRICE = "multiplebdprice";
    private final String MULTIPLE_DISPRICE = "multipledisprice";
    private final String TOTAL = "total";
    private final String GOODSID = "goodsid";
    private final String ROWNUM = "rowno";
    private final String PRICE = "price";
    private final String SKUID = "skuId";
    /**
     * A single backslash that joins size names in the sku text, so names Red and M give Red\M.
     */
    private final String SEPARATOR = "\\";


    /**
     * Field names of the columns to print; a body column outside this list does not split rows
     * into separate groups.
     */
    private ArrayList<String> selectedColumns;


    public DefaultSumProvider(ArrayList<String> selectedColumns) {
        this.selectedColumns = selectedColumns;
    }

    /**
     * Keeps the field definitions whose type is 2, which the merge loops treat as body columns;
     * sumDetail and sumPivot return without change when none are found.
     */
    private ArrayList<FieldData> getBodysTitle(List<FieldData> columnList) {
        ArrayList<FieldData> list = new ArrayList<>();
        for (FieldData column : columnList) {
            if (column.type == 2) {
                list.add(column);
            }
        }
        return list;
    }

    /**
     * True for the size-dimension fields; sumPivotGroup uses it to find where the block of size
     * title columns ends.
     */
    private boolean isSkuColumn(String field) {
        return SKU.equals(field) || "color".equals(field) || "size".equals(field) || "sku1".equals(field) || "sku2".equals(field) || "cup".equals(field);
    }

    /**
     * Key for a row: each eligible column adds its value and "_", while sku adds the id of every
     * used size dimension. Rows with equal keys merge, e.g. two rows for goods 7 in color id 3
     * with qty 2 and 5 become one row with qty 7.
     */
    @Override
    public void sumDetail(PrintData pdata, String[] usedskus) {
        ArrayList<HashMap<String, String>> data = pdata.bodyData;

        // A null or empty body is left untouched.
        if (data == null || data.size() == 0) {
            return;
        }

        List<FieldData> columnList = pdata.fieldsData;
        ArrayList<FieldData> list = getBodysTitle(columnList);
        ArrayList<HashMap<String, String>> finalData = new ArrayList<>();
        ArrayList<String> tempData = new ArrayList<>();
        TreeMap<String, ArrayList<HashMap<String, String>>> sumData = new TreeMap<>();
        if (list.size() == 0) return;
        for (int i = 0; i < pdata.bodyData.size(); i++) {
            StringBuilder sb = new StringBuilder();
            HashMap<String, String> map = pdata.bodyData.get(i);
            // A row without goodsid stops the whole merge and bodyData stays as it was, though
            // rows already passed may have had their sku text rewritten.
            if (!map.containsKey(GOODSID)) {
                return;
            }
            for (int j = 0; j < list.size(); j++) {
                FieldData fieldJson = list.get(j);

                if (SKU.equals(fieldJson.field) || selectedColumns.contains(fieldJson.field)) {
                    // Summed and derived columns stay out of the key, otherwise rows with
                    // different quantities could never merge.
                    if (!ROWNUM.equals(fieldJson.field) && !QTY.equals(fieldJson.field) && !TOTAL.equals(fieldJson.field) && !PRICE.equals(fieldJson.field) && !MULTIPLE_QTY.equals(fieldJson.field) && !fieldJson.field.startsWith("munit")) {
                        if (!SKU.equals(fieldJson.field)) {
                            String tempString = map.get(fieldJson.field);
                            // An empty value counts as "0", so a missing field and an empty one
                            // give the same key.
                            tempString = TextUtils.isEmpty(tempString) ? "0" : tempString;
                            sb.append(tempString);
                            sb.append("_");
                        } else {
                            // The key uses size ids, not names; a missing id counts as "0" and its
                            // name is skipped. With colorId 3 named Red and sizeId 5 named M, the
                            // key gets "3_5_" and sku becomes Red\M.
                            StringBuilder skuString = new StringBuilder();
                            for (String us : usedskus) {
                                String skuId = map.get(us + "Id");
                                String skuName = map.get(us);
                                if (TextUtils.isEmpty(skuId)) {
                                    skuId = "0";
                                } else {
                                    if (!TextUtils.isEmpty(skuName)) {
                                        skuString.append(skuName).append(SEPARATOR);
                                    }
                                }
                                sb.append(skuId).append("_");
                            }

                            String templateskustr = skuString.toString();
                            // Drops the trailing separator left by the last name.
                            templateskustr = templateskustr.endsWith(SEPARATOR) ? templateskustr.substring(0, templateskustr.length() - 1) : templateskustr;
                            map.put(SKU, templateskustr);
                        }

                    }
                }
            }
            // Negative quantities get an extra "_fu" so returns never merge with sales; a qty that
            // is not a number makes parseDouble throw.
            if (map.containsKey(QTY) && Double.parseDouble(map.get(QTY)) < 0) {
                sb.append("_fu");
            }
            String keyString = sb.toString();
            // The TreeMap sorts its keys, so tempData is what keeps the groups in the order they
            // first appear.
            if (sumData.containsKey(keyString)) {
                ArrayList<HashMap<String, String>> temp = sumData.get(keyString);
                if (temp != null) {
                    temp.add(map);
                }
            } else {
                tempData.add(keyString);
                ArrayList<HashMap<String, String>> temp = new ArrayList<>();
                temp.add(map);
                sumData.put(keyString, temp);
            }
        }
        for (String key : tempData) {
            ArrayList<HashMap<String, String>> temp = sumData.get(key);
            if (temp != null && temp.size() > 0) {
                // A lone row passes through unchanged, keeping its own price.
                if (temp.size() == 1) {
                    finalData.add(temp.get(0));
                } else {
                    // Sums go into the first row of the group and the other rows are dropped.
                    HashMap<String, String> map = temp.get(0);
                    double qty = DataFormatUtil.parseDouble(map.get(QTY));
                    double multipleqty = DataFormatUtil.parseDouble(map.get(MULTIPLE_QTY));
                    double amount = DataFormatUtil.parseDouble(map.get(TOTAL));
                    for (int i = 1; i < temp.size(); i++) {
                        HashMap<String, String> tm = temp.get(i);
                        qty += DataFormatUtil.parseDouble(tm.get(QTY));
                        multipleqty += DataFormatUtil.parseDouble(tm.get(MULTIPLE_QTY));
                        amount += DataFormatUtil.parseDouble(tm.get(TOTAL));
                    }
                    map.put(QTY, DataFormatUtil.getFloatString(qty));
                    map.put(MULTIPLE_QTY, DataFormatUtil.getFloatString(multipleqty));
                    map.put(TOTAL, DataFormatUtil.getFloatString(amount));
                    // Price is rebuilt from the sums, e.g. total 70 over qty 7 gives 10; a zero
                    // qty gives 0. Without a DecimalProvider the raw double string such as "10.0"
                    // is stored.
                    if (selectedColumns.contains(PRICE)) { // 如果没有单价列则不需要重算单价
                        DecimalProvider decimalProvider = MPPrintManager.getPrintManager().getPrintProvider().getDecimalProvider();
                        double price = qty != 0 ? amount / qty : 0;
                        map.put(PRICE, decimalProvider == null ? price + "" : decimalProvider.getDecimalValue(PRICE, price));
                    }
                    finalData.add(map);
                }
            }
        }
        // Rows are numbered from 1 in output order.
        for (int i = 0; i < finalData.size(); i++) {
            if (selectedColumns.contains(ROWNUM)) {
                finalData.get(i).put(ROWNUM, (i + 1) + "");
            }
        }

        pdata.bodyData = finalData;
    }

    /**
     * Keys use the names of every used size dimension except panyStr, so rows that differ only in
     * that dimension merge and buildSkuPivotTitle writes their sizes into one text. Rows with
     * skuId "0" skip the merge and come out ahead of all merged rows.
     */
    @Override
    public void sumPivot(PrintData pdata, String panyStr, String[] usedskus, boolean isShowSkuName, boolean isShowZeroQty) {
        ArrayList<HashMap<String, String>> data = pdata.bodyData;

        if (data == null || data.size() == 0) {
            return;
        }

        List<FieldData> columnList = pdata.fieldsData;
        ArrayList<FieldData> list = getBodysTitle(columnList);
        ArrayList<HashMap<String, String>> finalData = new ArrayList<>();
        ArrayList<String> tempData = new ArrayList<>();
        TreeMap<String, ArrayList<HashMap<String, String>>> sumData = new TreeMap<>();
        if (list.size() == 0) return;

        // When pivoting on sku2, the multiple* columns also stay out of the key, since they differ
        // per size and are rebuilt as joined text.
        boolean isSku2Pany = TextUtils.equals(panyStr, "sku2");
        for (int i = 0; i < pdata.bodyData.size(); i++) {
            StringBuilder sb = new StringBuilder();
            HashMap<String, String> map = pdata.bodyData.get(i);
            if (!map.containsKey(GOODSID)) {
                return;
            }
            // Goods without sizes are copied through as they are.
            if ("0".equals(map.get(SKUID))) {
                finalData.add(map);
                continue;
            }

            for (int j = 0; j < list.size(); j++) {
                FieldData fieldJson = list.get(j);

                if (SKU.equals(fieldJson.field) || selectedColumns.contains(fieldJson.field)) {
                    // Same exclusions as sumDetail, plus multiple* fields for sku2.
                    if (!ROWNUM.equals(fieldJson.field) && !QTY.equals(fieldJson.field) && !TOTAL.equals(fieldJson.field) && !PRICE.equals(fieldJson.field) && !MULTIPLE_QTY.equals(fieldJson.field) && !(isSku2Pany && fieldJson.field.startsWith("multiple")) && !fieldJson.field.startsWith("munit")) {
                        if (SKU.equals(fieldJson.field)) {
                            // Size names rather than ids form the key here, each empty name
                            // counting as "0".
                            for (String us : usedskus) {
                                if (!us.equals(panyStr)) {
                                    String skuName = map.get(us);
                                    skuName = TextUtils.isEmpty(skuName) ? "0" : skuName;
                                    sb.append(skuName).append("_");
                                }

                            }
                        } else {
                            String tempString = map.get(fieldJson.field);
                            tempString = TextUtils.isEmpty(tempString) ? "0" : tempString;
                            sb.append(tempString).append("_");
                        }
                    }
                }
            }
            if (map.containsKey(QTY) && Double.parseDouble(map.get(QTY)) < 0) {
                sb.append("_fu");
            }
            String keyString = sb.toString();
            if (sumData.containsKey(keyString)) {
                ArrayList<HashMap<String, String>> temp = sumData.get(keyString);
                if (temp != null) {
                    temp.add(map);
                }
            } else {
                ArrayList<HashMap<String, String>> temp = new ArrayList<>();
                temp.add(map);
                sumData.put(keyString, temp);
                tempData.add(keyString);
            }
        }

        // The group's first row receives the pivot text and sums; the other rows are dropped.
        for (String key : tempData) {
            ArrayList<HashMap<String, String>> temp = sumData.get(key);
            if (temp != null && temp.size() > 0) {
                HashMap<String, String> map = temp.get(0);//记录第一条数据
                buildSkuPivotTitle(map, temp, panyStr, usedskus, isShowSkuName, isShowZeroQty);

                finalData.add(map);
            }
        }
        for (int i = 0; i < finalData.size(); i++) {
            if (selectedColumns.contains(ROWNUM)) {
                finalData.get(i).put(ROWNUM, (i + 1) + "");
            }
        }

        pdata.bodyData = finalData;
    }

    /**
     * Works on order.bodyList and order.bodys.columns; pdata only supplies the field definitions.
     * Rows merge by their selected columns, then the sizes of the pivot dimension become columns
     * placed after the size block of the titles. Rows whose sizes fit the widest size group come
     * first, and every other group gets its own header row of size names before its rows.
     */
    @Override
    public void sumPivotGroup(OrderPrintData order, PrintData pdata, String panyStr, String[] usedskus,
                              boolean isShowSkuName, float rate, boolean isShowZeroQty) {
        Bodys bodys = order.bodys;

        // Without title columns the order is left untouched.
        if (bodys == null || bodys.columns == null) return;

        List<FieldData> columnList = pdata.fieldsData;
        ArrayList<FieldData> list = getBodysTitle(columnList);
        ArrayList<HashMap<String, String>> finalData = new ArrayList<>();
        ArrayList<String> tempData = new ArrayList<>();
        TreeMap<String, ArrayList<HashMap<String, String>>> sumData = new TreeMap<>();

        List<HashMap<String, String>> originData = order.bodyList;

        for (int i = 0; i < originData.size(); i++) {
            StringBuilder sb = new StringBuilder();
            HashMap<String, String> map = originData.get(i);
            if (!map.containsKey(GOODSID)) {
                return;
            }

            // An empty skuString makes getListByGroup put this row with the first group.
            if ("0".equals(map.get(SKUID))) {
                map.put("skuString", "");
                finalData.add(map);
                continue;
            }

            for (int j = 0; j < list.size(); j++) {
                FieldData fieldJson = list.get(j);

                // Unlike the other modes, sku joins the key only if it was selected.
                if (selectedColumns.contains(fieldJson.field)) {
                    if (!ROWNUM.equals(fieldJson.field) && !QTY.equals(fieldJson.field) && !TOTAL.equals(fieldJson.field)
                            && !PRICE.equals(fieldJson.field) && !MULTIPLE_QTY.equals(fieldJson.field)
                            && !fieldJson.field.startsWith("munit")) {
                        if (SKU.equals(fieldJson.field)) {
                            for (String us : usedskus) {
                                if (!us.equals(panyStr)) {
                                    String skuName = map.get(us);
                                    skuName = TextUtils.isEmpty(skuName) ? "0" : skuName;
                                    sb.append(skuName).append("_");
                                }

                            }
                        } else {
                            String tempString = map.get(fieldJson.field);
                            tempString = TextUtils.isEmpty(tempString) ? "0" : tempString;
                            sb.append(tempString).append("_");
                        }
                    }
                }
            }
            if (map.containsKey(QTY) && Double.parseDouble(map.get(QTY)) < 0) {
                sb.append("_fu");
            }
            String keyString = sb.toString();
            if (sumData.containsKey(keyString)) {
                ArrayList<HashMap<String, String>> temp = sumData.get(keyString);
                if (temp != null) {
                    temp.add(map);
                }
            } else {
                ArrayList<HashMap<String, String>> temp = new ArrayList<>();
                temp.add(map);
                sumData.put(keyString, temp);
                tempData.add(keyString);
            }
        }

        for (String key : tempData) {
            ArrayList<HashMap<String, String>> temp = sumData.get(key);
            if (temp != null && temp.size() > 0) {
                HashMap<String, String> map = temp.get(0);//记录第一条数据
                // buildSkuPivotGroup stores each size id as a field holding that size's summed
                // quantity, plus the ids in skuString.
                buildSkuPivotGroup(map, temp, panyStr, usedskus, isShowSkuName);

                finalData.add(map);
            }
        }

        // With no size groups the method returns before columns or bodyList change, though the
        // first row of each merged key has already been updated in place.
        ArrayList<ArrayList<SkuGroupBean>> originSkuLst = getGroupList(panyStr, finalData);//原始分组数据
        if (originSkuLst.size() <= 0) {
            return;
        }

        // Each group keeps only the sizes for which some row, whose size ids all lie in the group,
        // has a non-zero value. With group {5,6}, a row showing 0 under "5" and 3 under "6" keeps
        // only size 6.
        if (!isShowZeroQty) {
            for (int i = 0; i < originSkuLst.size(); i++) {
                ArrayList<SkuGroupBean> deleteGroups = new ArrayList<>();
                ArrayList<SkuGroupBean> group = originSkuLst.get(i);
                List<String> skuIds = getSkuStrings(group);//查询都有哪些点数
                for (SkuGroupBean bean : group) {
                    String qtyFlag = "" + bean.skuId;//点码数量标志
                    for (HashMap<String, String> map : finalData) {
                        if (!map.containsKey(qtyFlag)) {
                            continue;
                        }
                        String skuString = map.get("skuString");
                        if (!TextUtils.isEmpty(skuString) && skuIds.containsAll(Arrays.asList(skuString.split(",")))) {
                            double qty = Double.parseDouble(map.get(qtyFlag));
                            if (qty == 0.0) {
                                continue;
                            }
                            deleteGroups.add(bean);
                            break;
                        }
                    }
                }
                // A filtered group may end up empty or equal to another one, which removeSameGroup
                // then collapses.
                originSkuLst.set(i, deleteGroups);
            }

            removeSameGroup(originSkuLst); // 删除相同的分组
        }

        List<Column> originBodysTitleList = order.bodys.columns;//获取标题列
        ArrayList<Column> invalidColumns = new ArrayList<>();

        // The widest group supplies the size columns; on equal widths the first group found wins.
        ArrayList<SkuGroupBean> skuLst = getMaxCountSkus(originSkuLst);//分组数据起码字典
        if (skuLst == null || skuLst.size() == 0) {
            return;
        }
        // startIndex is the last column of the first run of sku columns. If there is none, it
        // becomes the last column index, and no column is moved.
        int startIndex = -1, i = 0;
        for (; i < originBodysTitleList.size(); i++) {//判断起始列
            Column currentColumn = originBodysTitleList.get(i);
            Column nextColumn = i < originBodysTitleList.size() - 1 ? originBodysTitleList.get(i + 1) : null;
            if (isSkuColumn(currentColumn.field) && (nextColumn == null || !isSkuColumn(nextColumn.field))) {
                startIndex = i;
                break;
            }
        }
        startIndex = startIndex == -1 ? originBodysTitleList.size() - 1 : startIndex;

        // Columns after startIndex are cut off and stored last first. With titles [name, color,
        // size, qty, total] and startIndex 2, invalidColumns holds [total, qty], and the backward
        // loop below puts back qty then total after the size columns.
        for (i = originBodysTitleList.size() - 1; i > startIndex; i--) { //暂存并移除起始列之后的列
            invalidColumns.add(originBodysTitleList.get(i));
            originBodysTitleList.remove(originBodysTitleList.get(i));
        }


        ArrayList<String> groupFields = new ArrayList<>(); //记录点数分组点数字段名
        // Each size column uses the size id as its field and the size name as its caption, sharing
        // rate evenly, e.g. rate 0.6 over 3 sizes gives 0.2 each.
        for (SkuGroupBean bean : skuLst) { // 添加点数列
            Column column = new Column();
            column.caption = bean.skuName;
            column.field = bean.skuId + "";
            column.weight = rate / skuLst.size();
            groupFields.add(column.field);
            originBodysTitleList.add(column);
        }
        order.bodys.groupSkus = groupFields;

        for (i = invalidColumns.size() - 1; i >= 0; i--) {//添加其他列
            originBodysTitleList.add(invalidColumns.get(i));
        }

        // Groups with no rows are dropped here from both the map and originSkuLst.
        HashMap<ArrayList<SkuGroupBean>, ArrayList<HashMap<String, String>>> orderedData = getListByGroup(originSkuLst, finalData);
        finalData.clear();
        int row = 1;
        // Rows of a group covered by the widest one come first without a header, since the column
        // captions already name their sizes; rowno is set here whether or not it was selected.
        ArrayList<HashMap<String, String>> first = getFirstList(orderedData, skuLst); // 先添加群组幅码数据
        for (HashMap<String, String> dataMap : first) {
            dataMap.put(ROWNUM, row + "");
            finalData.add(dataMap);
            row++;
        }

        // The remaining groups follow in HashMap iteration order, which need not match
        // originSkuLst.
        for (Map.Entry<ArrayList<SkuGroupBean>, ArrayList<HashMap<String, String>>> entry : orderedData.entrySet()) {
            ArrayList<HashMap<String, String>> values = entry.getValue();
            ArrayList<SkuGroupBean> key = entry.getKey();
            HashMap<String, String> head = new HashMap<>();

            // Columns up to startIndex get empty text; from the first size column on, this group's
            // size names fill the columns in turn and the rest are blanked. A group {S,M} under
            // three size columns gives S, M and empty.
            for (i = 0; i < originBodysTitleList.size(); i++) { //填充head数据
                String field = originBodysTitleList.get(i).field;
                head.put(field, "");
                if (i > startIndex) {//点数列 填入点数名称字段编码
                    for (SkuGroupBean bean : key) {
                        head.put(originBodysTitleList.get(i).field, bean.skuName);
                        i++;
                    }
                    while (i < originBodysTitleList.size()) {// 其他列 补空
                        head.put(originBodysTitleList.get(i).field, "");
                        i++;
                    }
                    break;
                }
            }

            // The flag marks this inserted row as a header rather than goods.
            head.put("is_body_title", "1");
            finalData.add(head); // 添加fake数据

            // Each row copies its value under every size id of its group into the next size
            // column, so with group ids 11 and 12 and columns 21, 22 and 23, fields 21 and 22 get
            // the values of 11 and 12 and 23 is blanked.
            for (i = 0; i < values.size(); i++) {
                HashMap<String, String> map = values.get(i);
                int j = 0; //记录填充点数列填充到哪一列  已填充到j-1
                for (j = 0; j < originBodysTitleList.size(); j++) {
                    // Only the first column past startIndex starts the fill; the break below ends
                    // the loop after it.
                    if (j <= startIndex) {// 跳过点数列之前的列
                        continue;
                    }
                    // Values are gathered first and written together, so a size id that is also a
                    // column field is read before it is overwritten.
                    HashMap<String, String> tempSkuMap = new HashMap<>();
                    for (SkuGroupBean bean : key) { //先填充当前群组点数数据
                        tempSkuMap.put(originBodysTitleList.get(j).field, map.get(bean.skuId + ""));
                        j++;
                    }
                    map.putAll(tempSkuMap);

                    // Blanks as many following columns as the widest group has sizes beyond this
                    // one, stopping at the last column.
                    if (key.size() <= skuLst.size()) {// 点数数量不足 补空
                        for (int k = j; k < j + skuLst.size() - key.size(); k++) {
                            if (k >= originBodysTitleList.size()) {
                                break;
                            }
                            map.put(originBodysTitleList.get(k).field, "");
                        }
                    }
                    break;
                }
                map.put(ROWNUM, row + "");
                finalData.add(map);
                row++;
            }

        }

        // For a grouppivot layout with at most one size dimension, the sku title column is
        // removed, since its sizes now appear as column captions; with several dimensions it
        // stays.
        Bodys bodys_ = order.bodys;
        if (!TextUtils.isEmpty(bodys_.skuString)) {
            String[] skuType = bodys_.skuString.split(",");
            if (TextUtils.equals(bodys_.skuDisplay, "grouppivot") && skuType.length <= 1 ) { // 群组合并显示 多点时不要删点数
                ArrayList<Column> columns = bodys_.columns;
                for (i = 0; i < columns.size(); i++) {
                    Column column = columns.get(i);
                    if (TextUtils.equals(column.field, "sku")) {
                        columns.remove(i);
                        break;
                    }
                }
            }
        }

        order.bodyList = finalData;
    }

    /**
     * Returns the largest group; ties go to the first. It is null when the list is empty or every
     * group is empty.
     */
    private ArrayList<SkuGroupBean> getMaxCountSkus(ArrayList<ArrayList<SkuGroupBean>> ordered) {
        ArrayList<SkuGroupBean> firstGroup = null;
        int maxCount = 0;
        for (int i = 0; i < ordered.size(); i++) {
            if (ordered.get(i).size() > maxCount) {
                maxCount = ordered.get(i).size();
                firstGroup = ordered.get(i);
            }
        }

        return firstGroup;
    }

    /**
     * Asks the SkuProvider for the pivot sizes of each row's goods, as sid and sname. A group
     * contained in an existing one is skipped, and a group containing an existing one replaces the
     * first such one and is added at the end. Goods with sizes {S,M} and then {S,M,L} give
     * [{S,M,L}].
     */
    private ArrayList<ArrayList<SkuGroupBean>> getGroupList(String panyStr, List<HashMap<String, String>> finalData) {
        BillPrintProvider provider = (BillPrintProvider) MPPrintManager.getPrintManager().getPrintProvider();
        SkuProvider skuProvider = provider.getSkuProvider();

        ArrayList<ArrayList<SkuGroupBean>> ret = new ArrayList<>(); // 群组中包含幅码信息，可能多条数据中的幅码是同一个

        for (int i = 0; i < finalData.size(); i++) {
            String goodsid = finalData.get(i).get(GOODSID);
            List<HashMap<String, String>> skuList = skuProvider.getGoodsSkus(panyStr, goodsid);//查询点数信息
            ArrayList<SkuGroupBean> skuNameList = new ArrayList<>();
            for (HashMap<String, String> map : skuList) {
                SkuGroupBean skuGroup = new SkuGroupBean(DataFormatUtil.parseInt(map.get("sid")), map.get("sname"));
                skuNameList.add(skuGroup);
            }
            boolean isDuplicate = false;
            for (int j = 0; j < ret.size(); j++) {
                ArrayList<SkuGroupBean> originGroup = ret.get(j);
                // containsAll relies on SkuGroupBean.equals, so sizes match by id alone and names
                // are ignored.
                if (originGroup.containsAll(skuNameList)) {
                    isDuplicate = true;
                    break;
                } else {
                    if (skuNameList.containsAll(originGroup)) {
                        ret.remove(originGroup);
                        break;
                    }
                }
            }

            if (!isDuplicate) {
                ret.add(skuNameList);
            }
        }
        return ret;
    }


    /**
     * Takes out the first entry whose group fits inside the widest group and returns its rows, so
     * that group is not printed again with a header; returns an empty list when none fits.
     * Returning right after the removal keeps the loop from stepping on in the changed map.
     */
    private ArrayList<HashMap<String, String>> getFirstList(HashMap<ArrayList<SkuGroupBean>, ArrayList<HashMap<String, String>>> orderedList, ArrayList<SkuGroupBean> maxCountGroup) {
        for (Map.Entry<ArrayList<SkuGroupBean>, ArrayList<HashMap<String, String>>> entry : orderedList.entrySet()) {
            if (maxCountGroup.containsAll(entry.getKey())) {
                orderedList.remove(entry.getKey());
                return entry.getValue();
            }
        }
        return new ArrayList<>();
    }

    /**
     * A row goes to the first group whose ids contain its skuString ids or are contained by them,
     * e.g. with groups {5,6} and {7,8}, "5" goes to the first and "7,8" to the second. Every row
     * with an empty skuString joins the first group.
     */
    private HashMap<ArrayList<SkuGroupBean>, ArrayList<HashMap<String, String>>> getListByGroup(ArrayList<ArrayList<SkuGroupBean>> firstGroup, List<HashMap<String, String>> originDataList) {
        HashMap<ArrayList<SkuGroupBean>, ArrayList<HashMap<String, String>>> ret = new HashMap<>();
        // Indexes of rows already placed, so no row lands in two groups.
        ArrayList<Integer> finishedList = new ArrayList<>(originDataList.size());
        for (int i = 0; i < firstGroup.size(); i++) {
            ArrayList<SkuGroupBean> group = firstGroup.get(i);
            List<String> skuIds = getSkuStrings(group);
            ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
            for (int j = 0; j < originDataList.size(); j++) {
                if (finishedList.contains(j)) {
                    continue;
                }
                String skuString = originDataList.get(j).get("skuString");
                if (TextUtils.isEmpty(skuString)) {
                    continue;
                }
                List<String> currentList = Arrays.asList(skuString.split(","));
                if (skuIds.containsAll(currentList) || currentList.containsAll(skuIds)) {
                    dataList.add(originDataList.get(j));
                    finishedList.add(j);
                }
            }
            if (i == 0) { //添加点数字段为空的数据
                for (int j = 0; j < originDataList.size(); j++) {
                    String skuString = originDataList.get(j).get("skuString");
                    if (TextUtils.isEmpty(skuString))
                        dataList.add(originDataList.get(j));
                }
            }

            // A group matching no row still gets an entry here, removed by the loop below.
            ret.put(group, dataList);
        }

        Iterator<Map.Entry<ArrayList<SkuGroupBean>, ArrayList<HashMap<String, String>>>> it = ret.entrySet().iterator();
        while (it.hasNext()) {//删除没有有效数据的分组
            Map.Entry<ArrayList<SkuGroupBean>, ArrayList<HashMap<String, String>>> entry = it.next();
            if (entry.getValue().size() == 0) {
                it.remove();
                firstGroup.remove(entry.getKey());
            }
        }

        return ret;
    }

    /**
     * Ids as decimal strings, the same form used in skuString and in the size column fields.
     */
    private List<String> getSkuStrings(ArrayList<SkuGroupBean> group) {
        List<String> ret = new ArrayList<>();
        for (SkuGroupBean bean : group) {
            ret.add(bean.skuId + "");
        }
        return ret;
    }


    /**
     * Sums qty, multipleqty and total of the group into the first row. If size names are hidden,
     * sku becomes the names of the other dimensions joined by the separator, picking dimensions
     * whose name does not contain panyStr. Rows with size ids 5 (2), 6 (3) and 5 (1) leave field
     * "5" as 3, field "6" as 3 and skuString "5,6".
     */
    private void buildSkuPivotGroup(HashMap<String, String> map, ArrayList<HashMap<String, String>> temp, String panyStr, String[] usedskus, boolean isShowSkuName) {
        double qty = 0;
        double multipleqty = 0;
        double amount = 0;

        StringBuilder sb = new StringBuilder();
        if (!isShowSkuName) {
            for (String us : usedskus) {
                if (!us.contains(panyStr)) {
                    String skuName = map.get(us);
                    if (!TextUtils.isEmpty(skuName)) {
                        sb.append(skuName).append(SEPARATOR);
                    }
                }
            }

            String tempskustr = sb.toString();
            tempskustr = tempskustr.endsWith(SEPARATOR) ? tempskustr.substring(0, tempskustr.length() - 1) : tempskustr;
            map.put(SKU, tempskustr);
        }


        StringBuilder sb_qty = new StringBuilder();
        for (int i = 0; i < temp.size(); i++) {
            HashMap<String, String> tempmap = temp.get(i);
            qty += DataFormatUtil.parseDouble(tempmap.get(QTY));
            multipleqty += DataFormatUtil.parseDouble(tempmap.get(MULTIPLE_QTY));
            amount += DataFormatUtil.parseDouble(tempmap.get(TOTAL));
            String originSrt = sb_qty.toString();
            // skuString collects the pivot ids of the merged rows, comma separated. Each id also
            // becomes a field on the merged row holding the summed multipleqty of rows with that id.
            String skuString = tempmap.get(panyStr + "Id");
            if (!TextUtils.isEmpty(skuString) && !Arrays.asList(originSrt.split(",")).contains(skuString)) {
                if (sb_qty.length() > 0) sb_qty.append(",");
                sb_qty.append(skuString);
            }
            String skuId = tempmap.get(panyStr + "Id");
            if (!TextUtils.isEmpty(skuId)) {
                // On the first pass map is the row itself, so its own multipleqty seeds the field;
                // later rows add onto it.
                if (i > 0 && map.containsKey(skuId)) {
                    map.put(skuId, DataFormatUtil.getFloatString(DataFormatUtil.parseDouble(map.get(skuId)) + DataFormatUtil.parseDouble(tempmap.get(MULTIPLE_QTY))));
                } else {
                    map.put(skuId, tempmap.get(MULTIPLE_QTY));
                }
            }
        }

        String skuString = sb_qty.toString();

        // A skuString of just "0" becomes empty, so the row counts as having no size.
        map.put("skuString", TextUtils.equals("0", skuString) ? "" : skuString);

        map.put(QTY, DataFormatUtil.getFloatString(qty));
        map.put(MULTIPLE_QTY, DataFormatUtil.getFloatString(multipleqty));
        map.put(TOTAL, DataFormatUtil.getFloatString(amount));
    }

    /**
     * 组装品码透视标题
     */
    private double buildSkuPivotTitle(HashMap<String, String> map, ArrayList<HashMap<String, String>> temp, String panyStr, String[] usedskus, boolean isShowSkuName, boolean isShowZeroQty) {
        // Writes the sizes of the group into one text: for sku2 each as quantity then name, e.g.
        // (2M3L); otherwise as name:quantity with spaces, e.g. (M:2 L:3). Hidden size names put
        // the other dimensions' names first, as in Red(M:2 L:3). The text goes to the panyStr
        // field when names are shown, otherwise to sku. The return value is the summed qty.
        double qty = 0;
        double multi_qty = 0;
        double amount = 0;
        if (temp.size() <= 0) return qty;
        BillPrintProvider provider = (BillPrintProvider) MPPrintManager.getPrintManager().getPrintProvider();
        SkuProvider skuProvider = provider.getSkuProvider();
        // Without a provider the first row keeps its own values and the rest of the group is lost.
        if (skuProvider == null) {
            return qty;
        }
        // Sorting first fixes the order sizes appear in the text.
        orderList(skuProvider, temp, panyStr);
        StringBuilder sb = new StringBuilder();
        if (!isShowSkuName) {
            for (String us : usedskus) {
                if (!us.contains(panyStr)) {
                    String skuName = map.get(us);
                    if (!TextUtils.isEmpty(skuName)) {
                        sb.append(skuName).append(SEPARATOR);
                    }
                }
            }
            String tempskustr = sb.toString();
            tempskustr = tempskustr.endsWith(SEPARATOR) ? tempskustr.substring(0, tempskustr.length() - 1) : tempskustr;
            sb = new StringBuilder(tempskustr);
        }
        sb.append("(");
        StringBuilder sb_bdprice = new StringBuilder();
        StringBuilder sb_disprice = new StringBuilder();
        StringBuilder skuUnitBuilder = new StringBuilder();
        for (int i = 0; i < temp.size(); i++) {
            HashMap<String, String> tempmap = temp.get(i);
            amount += DataFormatUtil.parseDouble(tempmap.get(TOTAL));
            String skuname = tempmap.get(panyStr);
            // Rows without a pivot name count toward the sums but add nothing to the text.
            if (TextUtils.isEmpty(skuname)) {
                qty += DataFormatUtil.parseDouble(tempmap.get(QTY));
                multi_qty += DataFormatUtil.parseDouble(tempmap.get(MULTIPLE_QTY));
                continue;
            }
            if ("sku2".equals(panyStr)) {
                double sqty = DataFormatUtil.parseDouble(tempmap.get(QTY));
                double smultiqty = DataFormatUtil.parseDouble(tempmap.get(MULTIPLE_QTY));
                qty += sqty;
                multi_qty += smultiqty;
                // For sku2 a zero multipleqty is skipped after its qty is counted, while in the
                // other branch a zero qty is skipped and left out of the qty sum.
                if (!isShowZeroQty && smultiqty == 0)
                    continue;
                String multipleQty = tempmap.get(MULTIPLE_QTY);
                if (!TextUtils.isEmpty(multipleQty)) {
                    sb.append(multipleQty).append(skuname);
                }

                String multipleGoodsUnit = tempmap.get(MULTIPLE_UNIT);
                if (!TextUtils.isEmpty(multipleGoodsUnit)) {
                    skuUnitBuilder.append(multipleGoodsUnit).append(",");
                }

                String bdprice = tempmap.get(MULTIPLE_BDPRICE);
                if (!TextUtils.isEmpty(bdprice)) {
                    sb_bdprice.append(bdprice).append(",");
                }

                String disprice = tempmap.get(MULTIPLE_DISPRICE);
                if (!TextUtils.isEmpty(disprice)) {
                    sb_disprice.append(disprice).append(",");
                }
            } else {
                double sqty = DataFormatUtil.parseDouble(tempmap.get(QTY));
                multi_qty += DataFormatUtil.parseDouble(tempmap.get(MULTIPLE_QTY));
                if (sqty == 0 && !isShowZeroQty)
                    continue;
                qty += sqty;
                sb.append(skuname).append(":").append(tempmap.get(MULTIPLE_QTY));
                if (i < temp.size() - 1) sb.append(" ");
            }
        }

        String skuna = sb.append(")").toString();

        // If no size was written, the empty parentheses are removed, leaving only the prefix.
        if (skuna.endsWith("()"))
            skuna = skuna.substring(0, skuna.length() - 2);

        if (isShowSkuName)
            map.put(panyStr, skuna);
        else map.put(SKU, skuna);
        map.put(QTY, DataFormatUtil.getFloatString(qty));
        map.put(TOTAL, DataFormatUtil.getFloatString(amount));

        if (TextUtils.equals("sku2", panyStr)) {
            // Each list drops the trailing comma added after its last entry.
            if (sb_bdprice.length() > 0) {
                sb_bdprice.delete(sb_bdprice.length() - 1, sb_bdprice.length());
            }

            if (sb_disprice.length() > 0) {
                sb_disprice.delete(sb_disprice.length() - 1, sb_disprice.length());
            }

            if (skuUnitBuilder.length() > 0) {
                skuUnitBuilder.delete(skuUnitBuilder.length() - 1, skuUnitBuilder.length());
            }

            // The multipleqty text is what sits inside the last pair of parentheses, so Red(2M3L)
            // gives 2M3L.
            String multiQtyStr = skuna.contains("(") ? skuna.substring(skuna.lastIndexOf("(") + 1, skuna.length() - 1) : "";
            map.put(MULTIPLE_UNIT, skuUnitBuilder.toString());
            map.put(MULTIPLE_QTY, multiQtyStr);
            map.put(MULTIPLE_BDPRICE, sb_bdprice.toString());
            map.put(MULTIPLE_DISPRICE, sb_disprice.toString());
        } else {
            map.put(MULTIPLE_QTY, DataFormatUtil.getFloatString(multi_qty));
        }
        return qty;
    }

    /**
     * Bubble sort on group id times 1000 plus size id: a size 40 in group 1 gives 1040 and sorts
     * before size 5 in group 2 with 2005, as long as size ids stay below 1000. sku2 sorts high to
     * low, others low to high, and a missing id counts as 0.
     */
    private void orderList(SkuProvider skuProvider, ArrayList<HashMap<String, String>> temp, String panyStr) {
        for (int i = 0; i < temp.size() - 1; i++) {
            for (int j = 0; j < temp.size() - i - 1; j++) {

                HashMap<String, String> dataJ = temp.get(j);
                HashMap<String, String> dataJ1 = temp.get(j + 1);
                int sid = dataJ.containsKey(panyStr + "Id") ? DataFormatUtil.parseInt(dataJ.get(panyStr + "Id")) : 0;
                int sid1 = dataJ1.containsKey(panyStr + "Id") ? DataFormatUtil.parseInt(dataJ1.get(panyStr + "Id")) : 0;
                int gid = skuProvider.getGrpId(panyStr, sid);
                int gid1 = skuProvider.getGrpId(panyStr, sid1);
                sid += gid * 1000;
                sid1 += gid1 * 1000;
                boolean chage;
                if (TextUtils.equals("sku2", panyStr)) {
                    chage = sid < sid1;
                } else {
                    chage = sid > sid1;
                }
                if (chage) {
                    temp.set(j + 1, dataJ);
                    temp.set(j, dataJ1);
                }

            }
        }
    }

    /**
     * Keeps the first of each set of equal groups and the original order; list equality compares
     * elements in order, so the same ids in another order count as a different group.
     */
    private void removeSameGroup(ArrayList<ArrayList<SkuGroupBean>> list) {
        ArrayList<ArrayList<SkuGroupBean>> temp = new ArrayList<>();
        for (ArrayList<SkuGroupBean> group : list) {
            if (!temp.contains(group)) {
                temp.add(group);
            }
        }

        list.clear();
        list.addAll(temp);
    }


    /**
     * One size of a group, equal to another by id alone.
     */
    private class SkuGroupBean {
        int skuId;
        String skuName;

        SkuGroupBean(int id, String name) {
            skuId = id;
            skuName = name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SkuGroupBean && skuId == ((SkuGroupBean) o).skuId;
        }
    }

}
