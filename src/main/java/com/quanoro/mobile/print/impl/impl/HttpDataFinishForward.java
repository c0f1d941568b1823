/*
 * Adapts a DataGetCallback to a DataCallback. Each string delivered is passed, together with the
 * wrapped callback, to HttpProviderImpl.notifyFinish.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.provider.DataCallback;
import com.quanoro.mobile.print.provider.DataGetCallback;

public final class HttpDataFinishForward implements DataGetCallback {
    private final DataCallback callback;

    public HttpDataFinishForward(DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onDataGetted(String str) {
        HttpProviderImpl.notifyFinish(callback,str);
    }

}
