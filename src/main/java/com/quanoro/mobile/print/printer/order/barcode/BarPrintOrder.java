/*
 * Base for barcode label orders: holds the label templates and the row data, and offers lookups
 * that subclasses use while appending commands to printContent.
 */
package com.quanoro.mobile.print.printer.order.barcode;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.printer.order.BasePrintOrder;
import com.quanoro.mobile.print.printer.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BarPrintOrder extends BasePrintOrder {

    /**
     * Label templates; DSDL206BarPrintOrder pairs entry i with row i of dataList.
     */
    protected List<BPrintData> printData;

    /**
     * Output chunks in the order they are appended; each inner list is one encoded command or data
     * block.
     */
    protected List<List<Byte>> printContent = new ArrayList<>();

    protected ArrayList<HashMap<String, Object>> dataList;

    @Override
    public int getBleCloseDelayTime() {
        //条码就需要一秒
        return 1000;
    }

    @Override
    public int getBleSendTimeSpan() {
        return 5;
    }

    protected void setPrintData(List<BPrintData> printData) {
        this.printData = printData;
    }


    protected abstract List<List<Byte>> createPrintData();

    protected String getData(int index, String key) {
        String value = "";
        // Returns an empty string when the index is past the end, the key is empty or absent, or
        // the value is null.
        if (dataList != null && dataList.size() > index) {
            HashMap<String, Object> map = dataList.get(index);
            if (!TextUtils.isEmpty(key)
                    && map != null && map.containsKey(key)) {
                Object v = map.get(key);
                if (v != null) {
                    value = v.toString();
                }
            }
        }
        return value;
    }

    protected String getPrintDate() {
        return DateUtils.getTime(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    public void setDataList(ArrayList<HashMap<String, Object>> dataList) {
        Gson gb = new Gson();
        // The Gson round trip builds a separate copy, and numbers in that copy come back as
        // Double, so a count of 3 reads back as "3.0".
        this.dataList = gb.fromJson(gb.toJson(dataList), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
    }

}
