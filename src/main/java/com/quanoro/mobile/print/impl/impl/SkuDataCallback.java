/*
 * Forwards each fetched data string to the SKU provider it was built with, which parses it into
 * SKU sets.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.provider.DataGetCallback;

public final class SkuDataCallback implements DataGetCallback {
    private final SkuProviderImpl skuProvider;

    public SkuDataCallback(SkuProviderImpl skuProvider) {
        this.skuProvider = skuProvider;
    }

    @Override
    public final void onDataGetted(String data) {
        skuProvider.parseSkuSets(data);
    }
}
