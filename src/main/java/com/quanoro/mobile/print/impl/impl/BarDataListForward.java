/*
 * Adapts a DataGetCallback to a BarDataCallback. Each string the plugin delivers is passed,
 * together with the wrapped callback, to BarModelProviderImpl.forwardList.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.provider.BarDataCallback;
import com.quanoro.mobile.print.provider.DataGetCallback;

public final class BarDataListForward implements DataGetCallback {
    private final BarDataCallback callback;

    public BarDataListForward(BarDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onDataGetted(String str) {
        BarModelProviderImpl.forwardList(callback,str);
    }

}
