/*
 * Attaches new implementation objects to the bar, bill and report print providers before a job
 * starts. Each builder does nothing when given a null provider, and it creates every helper it
 * sets with new. Bill helpers are built with the bill type and id, and report helpers with the
 * model id. The bill builder also requests field weights from the plugin, and WeightMapCallback
 * sets them on the provider when the plugin answers.
 */
package com.quanoro.mobile.print.impl.utils;

import android.content.Context;

import com.quanoro.mobile.print.impl.impl.BarModelProviderImpl;
import com.quanoro.mobile.print.impl.impl.BillAttrProviderImpl;
import com.quanoro.mobile.print.impl.impl.BillModelProviderImpl;
import com.quanoro.mobile.print.impl.impl.ConditionProviderImpl;
import com.quanoro.mobile.print.impl.impl.DecimalProviderImpl;
import com.quanoro.mobile.print.impl.impl.HeaderItemProviderImpl;
import com.quanoro.mobile.print.impl.impl.HttpProviderImpl;
import com.quanoro.mobile.print.impl.impl.PrinterProviderImpl;
import com.quanoro.mobile.print.impl.impl.ReportModelProviderImpl;
import com.quanoro.mobile.print.impl.impl.SkuProviderImpl;
import com.quanoro.mobile.print.provider.BarPrintProvider;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.provider.ReportPrintProvider;

import java.util.ArrayList;

public class ProviderBuilder {
    public static void buildBarProvider(BarPrintProvider provider, Context context) {
        if (provider == null) return;

        // Barcode jobs get an empty print description and no cost fields, unlike bill and report
        // jobs.
        provider.setPrintDescription("");
        provider.setHttpProvider(new HttpProviderImpl());
        provider.setImageProvider(ProviderBuildUtils.buildImageProvider());
        provider.setModelProvider(new BarModelProviderImpl());
        provider.setDecimalProvider(new DecimalProviderImpl());
        provider.setPrinterProvider(new PrinterProviderImpl());
        provider.setConditionProvider(new ConditionProviderImpl(context));
    }

    public static void buildBillProvider(BillPrintProvider provider, ArrayList<String> costFields, Context context,
                                         int billType, String billId, String mdlId) {
        if (provider == null) return;

        provider.setModelProvider(new BillModelProviderImpl(mdlId));
        // The bill type goes to both the SKU provider and, together with the bill id, the HTTP
        // provider, so both are tied to the same bill.
        provider.setSkuProvider(new SkuProviderImpl(billType));
        provider.setPrinterProvider(new PrinterProviderImpl());
        provider.setHttpProvider(new HttpProviderImpl(billType, billId));
        provider.setDecimalProvider(new DecimalProviderImpl());
        provider.setBillAttrProvider(new BillAttrProviderImpl());

        provider.setModelField(ProviderBuildUtils.buildBillModelField());
        // Starts the plugin call whose callback sets the weight map on this provider.
        ProviderBuildUtils.buildWeightMap(provider);
        provider.setImageProvider(ProviderBuildUtils.buildImageProvider());

        provider.setConditionProvider(new ConditionProviderImpl(context));
        provider.setPrintDescription("示例软件手机版 000-00000000");
        // A null list leaves the provider's cost fields untouched; otherwise the list is copied
        // into an array, so [price, total] becomes {"price","total"}.
        if (costFields != null) {
            provider.setCostField(costFields.toArray(new String[0]));
        }
    }

    public static void buildReportProvider(ReportPrintProvider provider, ArrayList<String> costFields, Context context, String mdlId) {
        if (provider == null) return;

        // The model id feeds both the header item provider and the report model provider, keeping
        // header and body on the same model.
        provider.setHeaderModelItemProvider(new HeaderItemProviderImpl(mdlId));
        provider.setDecimalProvider(new DecimalProviderImpl());
        provider.setImageProvider(ProviderBuildUtils.buildImageProvider());
        provider.setConditionProvider(new ConditionProviderImpl(context));
        provider.setHttpProvider(new HttpProviderImpl());
        provider.setModelProvider(new ReportModelProviderImpl(mdlId));
        provider.setPrinterProvider(new PrinterProviderImpl());
        provider.setPrintDescription("示例软件手机版 000-00000000");
        if (costFields != null) {
            provider.setCostField(costFields.toArray(new String[0]));
        }
    }
}
