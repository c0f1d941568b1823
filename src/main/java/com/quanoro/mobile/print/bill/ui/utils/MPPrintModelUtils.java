/*
 * Forwards template requests to the model provider of the print manager's current print provider,
 * which must be a BillPrintProvider or the cast throws. A missing provider ends a call silently,
 * and the callback is then never invoked.
 */
package com.quanoro.mobile.print.bill.ui.utils;

import android.app.Activity;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.provider.BillDataCallback;
import com.quanoro.mobile.print.provider.BillModelProvider;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.provider.ModelProvider;

/**
 * 票据模版操作
 */
public class MPPrintModelUtils {
    /**
     * 获取模板
     */
    public static void getModels(BillDataCallback dataCallback) {
        BillPrintProvider printProvider = (BillPrintProvider) MPPrintManager.getPrintManager().getPrintProvider();
        if (printProvider == null) {
            return;
        }
        ModelProvider modelProvider = printProvider.getModelProvider();
        if (modelProvider == null) {
            return;
        }
        modelProvider.getModels(dataCallback);
    }

    /**
     * 保存模板
     */
    public static void saveModel(int modelId, Activity activity, BillDataCallback dataCallback) {
        // -1 is rejected before any provider lookup, and as with every early return here the
        // callback is not called.
        if (modelId == -1) {
            return;
        }
        BillPrintProvider printProvider = (BillPrintProvider) MPPrintManager.getPrintManager().getPrintProvider();
        if (printProvider == null) {
            return;
        }
        BillModelProvider modelProvider = printProvider.getModelProvider();
        if (modelProvider == null) {
            return;
        }
        // The result reaches the caller only through dataCallback, as the provider delivers it.
        modelProvider.saveModel(modelId, dataCallback);
    }
}
