/*
 * Turns JSON from the plugin side into print jobs for barcodes, bills and reports. Each entry
 * point parses its argument with Gson and asks the shared print manager for a new provider of the
 * matching kind. ProviderBuilder then attaches the implementation objects, the parsed data is set,
 * and printing starts. Barcode and bill jobs catch any exception and report it through the
 * plugin's data-exception hook. Bill jobs also send a print log back through the plugin when
 * printing finishes.
 */
package com.quanoro.mobile.print.impl.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.barcode.bean.BPrintGoodsBean;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.provider.BarPrintProvider;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.provider.PrintCallback;
import com.quanoro.mobile.print.provider.ReportPrintProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import me.box.plugin.printing.PrintingPlugin;

public class IPrintUtil {
    /**
     * Expects a JSON array of objects. Each object's entries go into one barcode bean's field map,
     * over its default num of 1. Under Gson's untyped mapping, numbers in those maps arrive as
     * Double, so 3 reads back as 3.0.
     */
    public static void printBarcode(final Context context, String args) {
        try {
            Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType();
            ArrayList<HashMap<String, Object>> list = new Gson().fromJson(args, type);
            // Gson yields null for null or empty input, and this path then returns without
            // notifying the plugin, unlike printBill.
            if (list == null) {
                return;
            }
            ArrayList<BPrintGoodsBean> beans = new ArrayList<>();
            for (HashMap<String, Object> stringObjectHashMap : list) {
                BPrintGoodsBean bean = new BPrintGoodsBean();
                bean.fieldMap.putAll(stringObjectHashMap);
                beans.add(bean);
            }
            MPPrintManager manager = MPPrintManager.getPrintManager();
            BarPrintProvider provider = manager.buildBarProvider();
            ProviderBuilder.buildBarProvider(provider, context);
            provider.setPrintData(beans);
            manager.print(context);
        } catch (Exception e) {
            PrintingPlugin.getInstance().onPrintDataException();
            e.printStackTrace();
        }
    }

    public static void printBill(final Context context, final int billType, final String billId, String modelId, String args, boolean viewFirst) {
        try {
            PrintData data = new Gson().fromJson(args, PrintData.class);
            // A null parse result is reported as a data exception, the same outcome as a parse
            // failure caught below.
            if (data == null) {
                PrintingPlugin.getInstance().onPrintDataException();
                return;
            }
            MPPrintManager manager = MPPrintManager.getPrintManager();
            BillPrintProvider provider = manager.buildBillProvider();
            ProviderBuilder.buildBillProvider(provider, data.costFields, context, billType, billId, modelId);
            // viewFirst is passed straight through as the without-preview flag.
            provider.setPrintWithoutPreview(viewFirst);
            provider.setBatchPrint(false);
            provider.setPrintObject(data);
            // Only the times-based finish callback does work: it reports how many times the bill
            // was printed.
            provider.setPrintCallback(new PrintCallback() {
                @Override
                public void onPrintFinish() {
                }

                @Override
                public void onPrintFinishTimes(int times) {
                    uploadPrintLog(billId, billType, times);
                }
            });
            manager.print(context);
        } catch (Exception e) {
            PrintingPlugin.getInstance().onPrintDataException();
            e.printStackTrace();
        }
    }

    public static void printReport(final Context context, String args, boolean viewFirst) {
        // There is no try block here, so a Gson parse failure propagates to the caller instead of
        // reaching onPrintDataException.
        PrintData data = new Gson().fromJson(args, PrintData.class);
        if (data == null) {
            return;
        }
        MPPrintManager manager = MPPrintManager.getPrintManager();
        ReportPrintProvider provider = manager.buildReportProvider();
        // The model id comes from the parsed data itself, not from a parameter as in printBill.
        ProviderBuilder.buildReportProvider(provider, data.costFields, context, data.mdlId);
        provider.setPrintData(data);
        // viewFirst controls whether totals are shown.
        provider.setShowTotal(viewFirst);
        manager.print(context);
    }

    /**
     * Sends the three values as one JSON object to the plugin method uploadPrintLog, and the null
     * callback means no reply is handled. For example, bill "B1" of type 2 printed 3 times gives
     * {"billId":"B1","billType":2,"times":3}, with key order left to the HashMap.
     */
    private static void uploadPrintLog(String billId, int billType, int times) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("billId", billId);
        map.put("billType", billType);
        map.put("times", times);

        PrintingPlugin.getInstance().callMethod(
                "uploadPrintLog", new Gson().toJson(map), null
        );
    }
}
