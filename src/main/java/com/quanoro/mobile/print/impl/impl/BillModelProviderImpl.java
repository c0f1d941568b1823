/*
 * Wraps the bill print model operations of PrintingPlugin for one module id. Every request builds
 * a map holding mdlId plus any model id or data, sends it as JSON to a named plugin method, and a
 * lambda parses the reply and reports to the optional callback. Models can be listed, fetched in
 * detail, fetched for preview, updated, saved from the preview, and removed.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.bill.ui.bean.MPPrintModel;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.provider.BillDataCallback;
import com.quanoro.mobile.print.provider.BillModelProvider;
import com.quanoro.mobile.print.utils.DataFormatUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import me.box.plugin.printing.PrintingPlugin;

public class BillModelProviderImpl extends BillModelProvider {
    /**
     * Sent as mdlId with every request, so one instance serves exactly one module.
     */
    private final String mdlId;

    public BillModelProviderImpl(String mdlId) {
        this.mdlId = mdlId;
    }

    /**
     * The reply is parsed before the callback is checked, so a null callback still costs a parse;
     * Gson turns an empty reply into null, which then reaches onFinish.
     */
    public void deliverModels(BillDataCallback callback, String data) {
        Gson beanSerializer = new Gson();
        ArrayList<MPPrintModel> printModels = beanSerializer.fromJson(data, new TypeToken<ArrayList<MPPrintModel>>(){}.getType());
        if(null != callback) {
            callback.onFinish(printModels);
        }
    }

    @Override
    public void getModels(final BillDataCallback callback) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("mdlId", mdlId);
        PrintingPlugin.getInstance().callMethod("getBillPrintModels", new Gson().toJson(dataMap),
                result -> deliverModels(callback, result));
    }

    @Override
    public void getModel(int modelId, BillDataCallback callback) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("mdlId", mdlId);
        dataMap.put("modelId", modelId);
        PrintingPlugin.getInstance().callMethod("getBillPrintModelDetail", new Gson().toJson(dataMap),
                result -> {
                    // An empty reply gives null data, which is still delivered to onFinish.
                    PrintModelData data = new Gson().fromJson(result, PrintModelData.class);
                    if (callback != null) {
                        callback.onFinish(data);
                    }
                });
    }

    @Override
    public void removeModel(int modelId, BillDataCallback callback) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("mdlId", mdlId);
        dataMap.put("modelId", modelId);
        PrintingPlugin.getInstance().callMethod("removeBillPrintModel", new Gson().toJson(dataMap),
                result -> {
                    // 1 means the model was removed
                    int code = DataFormatUtil.parseInt(result);
                    if (callback != null) {
                        if (code == 1) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
    }

    @Override
    public void getPreviewModel(BillDataCallback callback) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("mdlId", mdlId);
        PrintingPlugin.getInstance().callMethod("getBillPrintPreviewModel", new Gson().toJson(dataMap),
                result -> {
                    // Same pattern as getModel: the reply is parsed first, then delivered even if
                    // null.
                    MPPrintModel model = new Gson().fromJson(result, MPPrintModel.class);
                    if (callback != null) {
                        callback.onFinish(model);
                    }
                });
    }

    @Override
    public void saveModel(int modelId, PrintModelData printModelData, BillDataCallback callback) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("mdlId", mdlId);
        dataMap.put("modelId", modelId);
        // The model data is serialized on its own and stored as a string, so the outer JSON
        // carries it as an escaped string field rather than a nested object.
        dataMap.put("modelData", new Gson().toJson(printModelData));
        PrintingPlugin.getInstance().callMethod("updateBillPrintModel", new Gson().toJson(dataMap),
                result -> {
                    if (callback != null) {
                        // The parsed reply number is handed to onSuccess before onFinish is
                        // called.
                        callback.onSuccess(DataFormatUtil.parseInt(result));
                        callback.onFinish();
                    }
                });
    }

    @Override
    public void saveModel(int modelId, BillDataCallback callback) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("mdlId", mdlId);
        dataMap.put("modelId", modelId);
        // Saves the current preview under modelId; the reply content is ignored and only onFinish
        // is reported.
        PrintingPlugin.getInstance().callMethod("saveBillPrintPreviewModel", new Gson().toJson(dataMap),
                result -> {
                    if (callback != null) {
                        callback.onFinish();
                    }
                });
    }


}
