/*
 * Supplies report print templates through the printing plugin. It asks the plugin for the models
 * tied to one report id, saves edited template data back under that id, and prepares a preview
 * model. For the preview, the first fetched model is rewritten. Its items flagged Source 1 are
 * replaced by generated items that list the type 1 fields of the current print data, three field
 * names per item. The edited template is then stored back into the model's uData as JSON.
 */
package com.quanoro.mobile.print.impl.impl;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.ui.bean.FieldData;
import com.quanoro.mobile.print.bill.ui.bean.MPPrintModel;
import com.quanoro.mobile.print.bill.ui.bean.ModelItem;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.provider.BillDataCallback;
import com.quanoro.mobile.print.provider.ModelProvider;
import com.quanoro.mobile.print.provider.ReportPrintProvider;
import com.quanoro.mobile.print.utils.ListJoiner;
import com.quanoro.mobile.print.utils.MPModelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import me.box.plugin.printing.PrintingPlugin;

public class ReportModelProviderImpl implements ModelProvider {
    /**
     * Report id sent as mdlId in every plugin request; it is fixed for the life of the provider.
     */
    private final String mdlId;

    public ReportModelProviderImpl(String mdlId) {
        this.mdlId = mdlId;
    }

    /**
     * Completion hook used by ReportDataForward. The reply string is ignored, and only the
     * no-argument onFinish is invoked, which is skipped when callback is null.
     */
    static void notifyFinish(BillDataCallback callback, String data) {
        if (callback != null)
            callback.onFinish();
    }

    /**
     * Always returns the same model instance. It is left unchanged when the model, the print
     * provider, the parsed template data, the print data or its field list is missing; otherwise
     * its uData is replaced.
     */
    private MPPrintModel handleReportPrintModel(MPPrintModel model){
        ReportPrintProvider printProvider = (ReportPrintProvider) MPPrintManager.getPrintManager().getPrintProvider();
        if (model == null || printProvider == null)
            return model;
        PrintModelData mData = MPModelUtils.parsePrintModelData(model);
        if (mData == null)
            return model;
        PrintData data = printProvider.getPrintData();
        if (data == null)
            return model;
        ArrayList<FieldData> fieldsData = data.fieldsData;
        if (fieldsData == null)
            return model;
        // Collects, in list order, the names of the fields whose type is 1.
        ArrayList<String> dcFields = new ArrayList<>();
        for (FieldData fieldData : fieldsData) {
            if(fieldData.type == 1){
                dcFields.add(fieldData.field);
            }
        }

        // Every existing Source 1 item is dropped first, so running this again replaces the
        // generated items instead of adding a second copy.
        Iterator<ModelItem> it = mData.ItemList.iterator();
        while(it.hasNext()){
            if(it.next().Source == 1){
                it.remove();
            }
        }
        // Splits the names into groups of at most three. With seven names a to g, the loop adds
        // "a,b,c" and "d,e,f", then adds "g" in the size <= 3 branch. With no names, nothing is
        // added.
        while (dcFields.size() != 0) {
            if (dcFields.size() <= 3) {
                mData.ItemList.add(createModelItem(ListJoiner.join(",", dcFields)));
                break;
            }
            ArrayList<String> tempList = new ArrayList<>(3);
            tempList.add(dcFields.remove(0));
            tempList.add(dcFields.remove(0));
            tempList.add(dcFields.remove(0));
            mData.ItemList.add(createModelItem(ListJoiner.join(",", tempList)));
        }
        // Serializes the whole edited template back into uData, which is how the change reaches
        // the caller.
        model.uData = new Gson().toJson(mData);
        return model;
    }

    /**
     * Builds an item marked Source 1 so that a later pass can recognise and remove it.
     */
    private ModelItem createModelItem(String fields){
        ModelItem item = new ModelItem();
        item.Fields = fields;
        item.Source = 1;
        return item;
    }

    /**
     * Does nothing for a null callback or empty text. Otherwise it decodes a JSON array of models
     * and hands the list to onFinish.
     */
    public void parseModels(BillDataCallback callback, String modelsData) {
        if (callback == null || TextUtils.isEmpty(modelsData))
            return;

        callback.onFinish(
                (ArrayList<MPPrintModel>) new Gson().fromJson(modelsData, new TypeToken<ArrayList<MPPrintModel>>() {
                }.getType())
        );
    }

    @Override
    public void getModels(BillDataCallback callback) {
        // The request body is a JSON object with the single key mdlId. The reply is routed to a
        // ReportDataCallback built around this provider and the caller's callback.
        HashMap<String, String> data = new HashMap<>();
        data.put("mdlId", mdlId);
        PrintingPlugin.getInstance().callMethod(
                "getReportPrintModels",
                new Gson().toJson(data),
                new ReportDataCallback(this, callback));
    }

    @Override
    public void getPreviewModel(BillDataCallback dataCallback) {
        // Only the first model is used. When the list is null or empty, or dataCallback is null,
        // dataCallback is never called.
        getModels(new BillDataCallback() {
            @Override
            public void onFinish(ArrayList<MPPrintModel> data) {
                if (dataCallback != null && data != null && data.size() > 0) {
                    MPPrintModel model = data.get(0);
                    dataCallback.onFinish(handleReportPrintModel(model));
                }
            }
        });
    }

    @Override
    public void saveModel(int mId, PrintModelData data, BillDataCallback callback) {
        // modelData is serialized to a JSON string before the outer map is serialized, so it
        // travels as a string field inside the request JSON.
        HashMap<String, Object> jData = new HashMap<>();
        jData.put("mdlId", mdlId);
        jData.put("modelId", mId);
        jData.put("modelData", new Gson().toJson(data));
        PrintingPlugin.getInstance().callMethod(
                "saveReportPrintModel",
                new Gson().toJson(jData),
                new ReportDataForward(callback));
    }
}
