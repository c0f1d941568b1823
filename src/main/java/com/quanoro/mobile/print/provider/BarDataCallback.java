/*
 * DataCallback with no-op onFinish overloads for a barcode template, for SKU totals with cleared
 * group positions, or for image paths. Subclasses override only what they need.
 */
package com.quanoro.mobile.print.provider;

import com.quanoro.mobile.print.barcode.bean.BPrintData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BarDataCallback extends DataCallback {
    public void onFinish(BPrintData barcodeModel) {}

    public void onFinish(HashMap<String, Double> skuCollect, List<Integer> clearIGroupPosition) {}

    public void onFinish(ArrayList<String> imagePaths) {}
}
