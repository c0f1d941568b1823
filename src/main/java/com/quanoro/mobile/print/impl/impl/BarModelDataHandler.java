/*
 * Feeds each string received through DataGetCallback into the BarModelProviderImpl given at
 * construction, by calling that instance's setFieldList.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.provider.DataGetCallback;

public final class BarModelDataHandler implements DataGetCallback {
    private final BarModelProviderImpl provider;

    public BarModelDataHandler(BarModelProviderImpl provider) {
        this.provider = provider;
    }


    @Override
    public final void onDataGetted(String str) {
        provider.setFieldList(str);
    }
}
