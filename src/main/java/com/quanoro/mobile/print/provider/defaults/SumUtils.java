/*
 * Computes totals for bill print data and hands back an OrderPrintData on the main thread.
 * sumPrintData takes the bill provider from MPPrintManager, falling back to a default sum provider
 * and a new SkuProviderImpl when none is set. It then sums the detail rows. Pivot and
 * grouped-pivot models wait for asynchronous SKU data before summing and converting, while other
 * models are converted at once.
 */
package com.quanoro.mobile.print.provider.defaults;

import android.os.Handler;
import android.os.Looper;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.bean.OrderPrintData;
import com.quanoro.mobile.print.bill.bean.PivotPrintBean;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.impl.impl.SkuProviderImpl;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.provider.BillSumProvider;
import com.quanoro.mobile.print.provider.DataCallback;
import com.quanoro.mobile.print.utils.MPModelUtils;

public class SumUtils {

    /**
     * Bound to the main looper, so listeners run on the main thread whichever thread the
     * DataCallback finished on.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnSumFinish {
        void onFinish(OrderPrintData orderPrintData);
    }

    /**
     * With a null listener the summing still happens, but the result is discarded.
     */
    private static void callbackPrintData(OnSumFinish listener, OrderPrintData orderPrintData) {
        if (listener == null) {
            return;
        }
        handler.post(() -> listener.onFinish(orderPrintData));
    }

    public static void sumPrintData(PrintModelData modelData, PrintData printData, boolean printAllSku, OnSumFinish listener) {
        // Casts without checking, so a provider that is not a BillPrintProvider throws
        // ClassCastException here.
        final BillPrintProvider billPrintProvider = (BillPrintProvider) MPPrintManager.getPrintManager().getPrintProvider();
        SkuProviderImpl skuProvider = (SkuProviderImpl) billPrintProvider.getSkuProvider();
        BillSumProvider tempSumProvider = billPrintProvider.getSumProvider();
        // Without a configured sum provider, a DefaultSumProvider is built from the model's
        // selected columns.
        final BillSumProvider billSumProvider = tempSumProvider != null ? tempSumProvider : new DefaultSumProvider(MPModelUtils.getSelectedColumn(modelData.ItemList));
        if (skuProvider == null) {
            skuProvider = new SkuProviderImpl(5);
        }
        final PivotPrintBean printBean = MPModelUtils.getPivotInfo(modelData);
        final String[] skuString = MPModelUtils.getSkuString(modelData);

        // Detail sums run first, so every branch below works on already summed body rows.
        billSumProvider.sumDetail(printData, skuString);
        // Pivot is tested before pivotGroup, so when both flags are true only the pivot path runs.
        if (printBean.pivot) {
            skuProvider.initGrpIdData(printBean.skuKey, printData.bodyData, new DataCallback() {
                @Override
                public void onFinish() {
                    System.out.println("===========数据收集完成============");
                    // Here sumPivot changes printData before conversion, so the pivot totals are
                    // part of the OrderPrintData built next.
                    billSumProvider.sumPivot(printData, printBean.skuKey, skuString, printBean.skuGap, printAllSku);
                    OrderPrintData data = MPModelUtils.Model2PrintData(modelData, printData);
                    callbackPrintData(listener, data);
                }
            });
        } else if (printBean.pivotGroup) {
            skuProvider.initGoodsSkuData(printBean.skuKey, printData.bodyData, new DataCallback() {
                @Override
                public void onFinish() {
                    System.out.println("===========数据收集完成============");
                    // In this branch conversion comes first, and sumPivotGroup then gets both the
                    // converted data and the raw printData.
                    OrderPrintData data = MPModelUtils.Model2PrintData(modelData, printData);
                    billSumProvider.sumPivotGroup(data, printData, printBean.skuKey, skuString, printBean.skuGap, printBean.weight, printAllSku);
                    callbackPrintData(listener, data);
                }
            });
        } else {
            // Neither pivot mode applies: the model is converted and posted at once, without
            // loading SKU data.
            callbackPrintData(listener, MPModelUtils.Model2PrintData(modelData, printData));
        }
    }
}
