/*
 * Parses the plugin's JSON object of field weights into a name-to-Double map and sets it on the
 * bill provider. For example, {"qty":2} becomes qty→2.0; empty input gives null, and malformed
 * JSON throws.
 */
package com.quanoro.mobile.print.impl.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.provider.DataGetCallback;

import java.util.HashMap;

public final class WeightMapCallback implements DataGetCallback {
    private final BillPrintProvider billPrintProvider;

    public WeightMapCallback(BillPrintProvider billPrintProvider) {
        this.billPrintProvider = billPrintProvider;
    }

    @Override
    public final void onDataGetted(String data) {
        billPrintProvider.setWeightMap(new Gson().<HashMap<String, Double>>fromJson(
                data, new TypeToken<HashMap<String, Double>>() {
                }.getType()));
    }
}
