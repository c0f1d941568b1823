/*
 * Holds the decimal places used to format quantities, prices, discounts and totals, each starting
 * at 2 and replaced from the plugin's getDecimalValue reply; getDecimalValue then formats a number
 * with the places for its type.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.provider.DecimalProvider;
import com.quanoro.mobile.print.utils.DataFormatUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import me.box.plugin.printing.PrintingPlugin;

/**
 * decimal information provider
 */
public class DecimalProviderImpl extends DecimalProvider {
    int qtyDecimal = 2;
    int priceDecimal= 2;
    int discountDecimal = 2;
    int totalDecimal = 2;
    public DecimalProviderImpl() {
        PrintingPlugin.getInstance().callMethod("getDecimalValue", "", this::loadDecimals);
    }

    public void loadDecimals(String decimalValue) {
        Gson beanSerializer = new Gson();
        // Gson yields null for an empty reply, and the check below then keeps the defaults.
        HashMap<String, Integer> map = beanSerializer.fromJson(decimalValue, new TypeToken<HashMap<String, Integer>>(){}.getType());
        if (map == null) {
            return;
        }
        // Keys missing from the reply keep their current value: a reply {"price":4} sets price to
        // 4 and leaves the others at 2.
        qtyDecimal = valueOr(map, "qty", qtyDecimal);
        priceDecimal = valueOr(map, "price", priceDecimal);
        discountDecimal = valueOr(map, "discount", discountDecimal);
        totalDecimal = valueOr(map, "total", totalDecimal);
    }

    private static int valueOr(HashMap<String, Integer> map, String key, int fallback) {
        Integer value = map.get(key);
        return value != null ? value : fallback;
    }

    @Override
    public String getDecimalValue(String type, double origin) {
        int digit;
        // A null type throws here, since a string switch dereferences it; any unmatched type uses
        // the total precision.
        switch(type) {
            case "discount" : digit = discountDecimal; break;
            case "price" : digit = priceDecimal; break;
            case "qty" : digit = qtyDecimal; break;
            default:
                digit = totalDecimal;
        }
        return DataFormatUtil.getDecimalFloat(origin, digit);
    }
}
