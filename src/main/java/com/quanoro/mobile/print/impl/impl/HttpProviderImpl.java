/*
 * Routes printer and cloud-print actions through PrintingPlugin: each method builds a parameter
 * map, sends it as JSON to a named plugin method, and either drops the reply or hands it to a
 * callback via a forwarder object or lambda. The static helpers define what each forwarder
 * reports; most ignore the reply text and signal only onSuccess and onFinish. The bill id and type
 * given at construction travel only with pcPrint.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.bill.bean.JolimarkPrintModel;
import com.quanoro.mobile.print.provider.DataCallback;
import com.quanoro.mobile.print.provider.DataGetCallback;
import com.quanoro.mobile.print.provider.HttpProvider;
import com.quanoro.mobile.print.provider.PrinterCheckCallback;
import com.quanoro.mobile.print.utils.DataFormatUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.box.plugin.printing.PrintingPlugin;

public class HttpProviderImpl extends HttpProvider {
    private final String billId;
    private final int billType;

    public HttpProviderImpl(int billType, String billId) {
        this.billType = billType;
        this.billId = billId;
    }

    /**
     * Used where no bill applies; pcPrint then sends an empty bill id and type 0.
     */
    public HttpProviderImpl() {
        billId = "";
        billType = 0;
    }

    public void handleCheckResponse(PrinterCheckCallback callback, String data) {
        Gson beanSerializer = new Gson();
        HashMap<String, Object> map = beanSerializer.fromJson(data, new TypeToken<HashMap<String, Object>>(){}.getType());
        if(null != callback) {
            if (null != map) {
                // Gson reads JSON numbers in an Object map as Double, hence the parse through
                // double before the int cast; a code of 0 means the printer check passed.
                int status = (int) DataFormatUtil.parseDouble(map.get("code").toString());
                callback.onCheckResult(0 == status, map.get("message").toString());
            }
            // Called even when the reply could not be parsed into a map, so a present callback
            // always gets a finish signal.
            callback.onCheckFinish();
        }
    }

    @Override
    public void checkPrinter(String pesn, PrinterCheckCallback callback) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("printer", pesn);
        PrintingPlugin.getInstance().callMethod("printerCheck", new Gson().toJson(dataMap),
                result -> handleCheckResponse(callback, result));
    }

    @Override
    public void goPrinterBarcodeWays(int type, int subType) {
        super.goPrinterBarcodeWays(type, subType);
    }

    @Override
    public void goPrinterShop() {
        // A null callback means the reply is not handled.
        PrintingPlugin.getInstance().callMethod("printerOpenShop", "", null);
    }

    @Override
    public void goPrinterWebDetail(String printId) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("goodsId", printId);
        PrintingPlugin.getInstance().callMethod("printerPreviewDetail", new Gson().toJson(dataMap), null);
    }

    /**
     * Both this and forwardList discard the reply and only signal completion.
     */
    static void forwardModels(DataCallback callback, String result) {
        notifyFinish(callback, result);
    }

    @Override
    public void cloudPrint(JolimarkPrintModel printModel, DataCallback callback) {
        PrintingPlugin.getInstance().callMethod("ymCloudPrint", new Gson().toJson(printModel), new HttpModelsForward(callback));
    }

    static void forwardList(DataCallback callback, String result) {
        notifyFinish(callback, result);
    }

    @Override
    public void cloudYMBarPrint(ArrayList<String> goodsCodes, int copies, String tempContent, DataCallback callback) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("Copies", copies);
        dataMap.put("Content", tempContent);
        dataMap.put("Privter_Codes", goodsCodes);
        PrintingPlugin.getInstance().callMethod("ymBarCloudPrint",
                new Gson().toJson(dataMap), new HttpDataListForward(callback));
    }

    /**
     * Unlike the other helpers, passes the raw reply string through unparsed.
     */
    static void forwardData(DataGetCallback callback, String result) {
        if (callback != null) {
            callback.onDataGetted(result);
        }
    }

    @Override
    public void getPrinterDes(DataGetCallback callback) {
        PrintingPlugin.getInstance().callMethod("printerGetDes", "", new HttpDataGetForward(callback));
    }

    static void notifyFinish(DataCallback callback, String result) {
        if (callback != null) {
            callback.onSuccess();
            callback.onFinish();
        }
    }

    @Override
    public void pcPrint(String type, float span, String printerName, String pesn, int innerCount, List<List<Byte>> printData, DataCallback callback) {
        HashMap<String, Object> dataMap = new HashMap<>();
        // The map keys differ from the parameter names: type goes under url, printerName under
        // printCount and innerCount under model; keep these pairings when editing.
        dataMap.put("url", type);
        dataMap.put("span", span);
        dataMap.put("printCount", printerName);
        dataMap.put("pesn", pesn);
        dataMap.put("model", innerCount);
        dataMap.put("billId", billId);
        dataMap.put("billType", billType);
        dataMap.put("printData", printData);
        PrintingPlugin.getInstance().callMethod("pcPrint", new Gson().toJson(dataMap), new HttpDataFinishForward(callback));
    }


}
