/*
 * Runs one print job over every cached printer and reports the outcome to PrintingPlugin. print
 * reads the printer list from preferences and stops early if there is none. Otherwise it resets
 * the shared counters. handleData then fetches the preview template asynchronously and caches its
 * bitmaps. Only after that does doPrint parse the template, sum the bill data and hand it to a
 * PrintPresenter. The presenter's callbacks share printerCount, finishCount and printFailure, so
 * success is reported only once every printer has finished without a failure.
 */
package com.quanoro.mobile.print.utils;

import android.content.Context;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bean.PrinterBean;
import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.PrinterInfo;
import com.quanoro.mobile.print.bill.ui.bean.MPPrintModel;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.bill.ui.utils.BitmapCacheUtils;
import com.quanoro.mobile.print.presenter.PrintPresenter;
import com.quanoro.mobile.print.printer.printer.Printer;
import com.quanoro.mobile.print.provider.BillDataCallback;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.provider.DataCallback;
import com.quanoro.mobile.print.provider.defaults.SumUtils;

import java.util.ArrayList;

import me.box.plugin.printing.PrintingPlugin;

public class MPPrintUtil {
    /**
     * Both the provider and its print object are read once, when the instance is built, and
     * handleData passes this printData field to doPrint.
     */
    private final BillPrintProvider billPrintProvider = (BillPrintProvider) MPPrintManager.getPrintManager().getPrintProvider();
    private final PrintData printData = billPrintProvider.getPrintObject();
    /**
     * Per-job state updated by the presenter callbacks; print resets all three before each job
     * starts.
     */
    boolean printFailure;
    int printerCount;
    int finishCount;

    private void doPrint(Context context, ArrayList<PrinterBean> printerInfo, MPPrintModel printModel, PrintData printData) {
        PrintModelData modelData = MPModelUtils.parsePrintModelData(printModel);
        // A template that cannot be parsed is reported the same way as a missing one in
        // handleData.
        if (modelData == null) {
            PrintingPlugin.getInstance().onPrintFinish(Printer.PRINT_STATE_OTHER_ERROR, "没有打印模板");
            return;
        }
        PrintConfig printConfig = MPModelUtils.getPrintConfig(modelData, 1);
        // Everything below runs inside the summing callback, so the presenter works on the summed
        // copy rather than the raw printData.
        SumUtils.sumPrintData(modelData, printData, printConfig.printAllSku, sumPrintData -> {
            if (!billPrintProvider.isCostPermission()) {
                MPModelUtils.controlPrintPermission(sumPrintData);
            }
            Bodys printBody = sumPrintData.bodys;
            // Body weights are recomputed for the configured width, and grid layout is requested
            // only when a body exists and asks for it.
            PrintAlgorithm.resetPrintBodyWeight(printBody, printData.bodyData, printConfig.width, printBody != null && printBody.useGrid);
            PrintPresenter presenter = new PrintPresenter(false);
            presenter.setData(context, printerInfo, printConfig, sumPrintData, new DataCallback() {
                @Override
                public void onFailure(int code, String message, PrinterInfo printer) {
                    // Setting the flag before the finish callbacks arrive stops any later onFinish
                    // from reporting success for this job.
                    printFailure = true;
                    PrintingPlugin.getInstance().onPrintFinish(code, message);
                    super.onFailure(code, message, printer);
                }

                @Override
                public void onFinish() {
                    finishCount++;
                    // With two printers, the first onFinish leaves finishCount at 1 (less than 2)
                    // and nothing is reported; the second makes it 2 and reports success, unless
                    // onFailure ran first.
                    if (!printFailure && finishCount >= printerCount) {
                        PrintingPlugin.getInstance().onPrintSuccess();
                    }
                    super.onFinish();
                }
            });
            presenter.print();
        });
    }

    private void handleData(Context context, ArrayList<PrinterBean> printerInfo) {
        billPrintProvider.getModelProvider().getPreviewModel(new BillDataCallback() {
            @Override
            public void onFinish(MPPrintModel printModel) {
                super.onFinish(printModel);
                if (printModel == null) {
                    PrintingPlugin.getInstance().onPrintFinish(Printer.PRINT_STATE_OTHER_ERROR, "没有打印模板");
                    return;
                }
                BitmapCacheUtils bitmapCacheUtils = new BitmapCacheUtils();
                // Printing is deferred until the bitmap cache signals completion through this
                // callback.
                bitmapCacheUtils.cachePrintBitmap(printModel, () -> doPrint(context, printerInfo, printModel, printData));
            }
        });
    }

    public void print(Context context) {
        ArrayList<PrinterBean> printerInfo = MPPrinterUtils.getPrinterInfo(context);
        // A missing preference and an empty list both count as no printer connected.
        if (printerInfo == null || printerInfo.size() == 0) {
            PrintingPlugin.getInstance().onPrintFinish(Printer.PRINT_STATE_NO_PRINTER, "当前未连接打印机");
            return;
        }
        printerCount = printerInfo.size();
        finishCount = 0;
        printFailure = false;
        if (MPPrinterUtils.getPrinterInfo() == null) {
            MPPrinterUtils.setPrinterInfo(printerInfo);
        }
        handleData(context, printerInfo);
    }
}
