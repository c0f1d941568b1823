/*
 * Static helpers that supply fixed configuration for print providers: cost field names chosen by
 * bill type or report model id, a price-type sub-field, an image provider, and a weight map
 * fetched through the plugin.
 */
package com.quanoro.mobile.print.impl.utils;

import android.text.TextUtils;

import com.quanoro.mobile.print.impl.impl.ImageUploaderImpl;
import com.quanoro.mobile.print.impl.impl.ShareProviderImpl;
import com.quanoro.mobile.print.provider.BillModelField;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.provider.ImageProvider;
import com.quanoro.mobile.print.provider.SubFields;

import java.util.ArrayList;

import me.box.plugin.printing.PrintingPlugin;

public class ProviderBuildUtils {
    /**
     * Bill types 1 to 3 and 7 to 13 get the seven cost field names; any other type, such as 5,
     * gets an empty array.
     */
    public static String[] buildBillCostString(int billType) {
        if ((billType >= 1 && billType <= 3) ||  (billType >= 7 && billType <= 13)) {
            return new String[]{"price", "oldprice", "total", "settle", "debtmoney", "cumulativemoney", "profit"};
        }

        return new String[0];
    }

    /**
     * Model 0639 yields only profit, while 0507, 0643 and 0509 get all seven fields; any other id,
     * including null, gets an empty array.
     */
    public static String[] buildReportCostString(String mdlId) {
        if (TextUtils.equals("0639", mdlId)) {
            return new String[]{"profit"};
        }  else if (TextUtils.equals("0507", mdlId)
                || TextUtils.equals("0643", mdlId)
                || TextUtils.equals("0509", mdlId)) {
            return new String[]{"price", "oldprice", "total", "settle", "debtmoney", "cumulativemoney", "profit"};
        }

        return new String[0];
    }

    /**
     * The map is set on the provider by WeightMapCallback when the plugin answers
     * getDefaultFieldWeight, not by this call directly.
     */
    public static void buildWeightMap(BillPrintProvider billPrintProvider) {
        PrintingPlugin.getInstance()
                .callMethod("getDefaultFieldWeight", "", new WeightMapCallback(billPrintProvider));
    }

    public static BillModelField buildBillModelField() {
        BillModelField field = new BillModelField();
        ArrayList<SubFields> subFields = new ArrayList<>();
        subFields.add(new SubFields("pricetype", "定价", "pricetype_", "sku"));
        field.setSubFieldList(subFields);
        return field;
    }

    /**
     * Each call builds a fresh provider with its own uploader and share provider.
     */
    public static ImageProvider buildImageProvider() {
        ImageProvider provider = new ImageProvider();
        provider.setImageUploader(new ImageUploaderImpl());
        provider.setShareProvider(new ShareProviderImpl());
        return provider;
    }
}
