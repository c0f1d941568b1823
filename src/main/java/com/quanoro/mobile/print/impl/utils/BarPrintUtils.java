/*
 * Offers one static entry point taking an Android context, a list of goods-SKU pairs and a
 * bar-data callback.
 */
package com.quanoro.mobile.print.impl.utils;

import android.content.Context;

import com.quanoro.mobile.print.barcode.bean.GoodsSkuPair;
import com.quanoro.mobile.print.provider.BarDataCallback;

import java.util.ArrayList;

public class BarPrintUtils {
    public static void getPrice(Context context, ArrayList<GoodsSkuPair> pairs, BarDataCallback callback) {
    }
}
