/*
 * Bridges the barcode print screens to PrintingPlugin: each request names a plugin method, sends
 * an empty or Gson-serialized argument, and handles the string reply. The constructor asks for the
 * field list at once, and getFieldList returns whatever setFieldList last stored. The static
 * helpers turn a reply string into callback calls for the forwarder objects handed to callMethod.
 */
package com.quanoro.mobile.print.impl.impl;

import android.text.TextUtils;

import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.barcode.bean.BPrintGoodsBean;
import com.quanoro.mobile.print.barcode.bean.FieldBean;
import com.quanoro.mobile.print.barcode.bean.GoodsSkuPair;
import com.quanoro.mobile.print.provider.BarDataCallback;
import com.quanoro.mobile.print.provider.BarModelProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import me.box.plugin.printing.PrintingPlugin;

/**
 * 条码打印配置
 */
public class BarModelProviderImpl extends BarModelProvider {
    /**
     * Null until setFieldList receives a non-empty reply; an empty reply leaves the previous value
     * in place.
     */
    private ArrayList<FieldBean> fieldList;

    public BarModelProviderImpl() {
        PrintingPlugin.getInstance().callMethod("getBarcodePrintFields", "", this::setFieldList);
    }

    public void setFieldList(String fieldData) {
        if (!TextUtils.isEmpty(fieldData)) {
            Gson beanSerializer = new Gson();
            fieldList = beanSerializer.fromJson(fieldData, new TypeToken<ArrayList<FieldBean>>(){}.getType());
        }
    }

    static void forwardData(BarDataCallback callback, String result) {
        // An empty or null reply is passed on as null data rather than parsed.
        BPrintData data = !TextUtils.isEmpty(result) ? new Gson().fromJson(result, BPrintData.class) : null;
        if (callback != null) {
            callback.onFinish(data);
        }
    }

    @Override
    public void getBarcodeModel(final BarDataCallback callback){
        PrintingPlugin.getInstance().callMethod("getBarcodePrintModel", "", new BarDataCallbackForward(callback));
    }

    @Override
    public void collectData(BPrintGoodsBean goods, String orderId) {
    }

    @Override
    public void getPrice(ArrayList<GoodsSkuPair> goodsskidMaps, final BarDataCallback callback) {
    }

    /**
     * The reply text is ignored; the callback hears only onSuccess and then onFinish.
     */
    static void notifyFinish(BarDataCallback callback, String result) {
        if (callback != null) {
            callback.onSuccess();
            callback.onFinish();
        }
    }

    @Override
    public void saveModel(BPrintData data, final BarDataCallback callback) {
        PrintingPlugin.getInstance().callMethod("saveBarcodePrintModel", new Gson().toJson(data),
                new BarDataFinishForward(callback));
    }

    static void forwardList(BarDataCallback callback, String result) {
        // Nothing is called when the callback is null or the reply is empty, so a caller waiting
        // on onFinish gets no signal in that case.
        if (callback != null && !TextUtils.isEmpty(result)) {
            String[] images = new Gson().fromJson(result, String[].class);
            ArrayList<String> list = new ArrayList<>();
            // skip empty entries
            for (String image : images) {
                if (!TextUtils.isEmpty(image)) {
                    list.add(image);
                }
            }
            // Both overloads fire, first with the filtered list and then without arguments; a
            // reply ["a","","b"] gives the list [a, b].
            callback.onFinish(list);
            callback.onFinish();
        }
    }

    @Override
    public void getCloudImage(BarDataCallback callback) {
        PrintingPlugin.getInstance().callMethod("getCloudImage", "", new BarDataListForward(callback));
    }


    @Override
    public ArrayList<FieldBean> getFieldList() {
        return fieldList;
    }
}
