/*
 * Feeds each string received through DataGetCallback into the DecimalProviderImpl given at
 * construction, by calling its loadDecimals.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.provider.DataGetCallback;

public final class DecimalDataHandler implements DataGetCallback {
    private final DecimalProviderImpl provider;

    public DecimalDataHandler(DecimalProviderImpl provider) {
        this.provider = provider;
    }

    @Override
    public final void onDataGetted(String str) {
        provider.loadDecimals(str);
    }
}
