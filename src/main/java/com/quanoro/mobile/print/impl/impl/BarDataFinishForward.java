/*
 * Adapts a DataGetCallback to a BarDataCallback. Each string the plugin delivers is passed,
 * together with the wrapped callback, to BarModelProviderImpl.notifyFinish.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.provider.BarDataCallback;
import com.quanoro.mobile.print.provider.DataGetCallback;

public final class BarDataFinishForward implements DataGetCallback {
    private final BarDataCallback callback;

    public BarDataFinishForward(BarDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onDataGetted(String str) {
        BarModelProviderImpl.notifyFinish(callback,str);
    }
}
