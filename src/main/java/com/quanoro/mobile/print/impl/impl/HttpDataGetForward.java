/*
 * Wraps another DataGetCallback and passes each received string, together with that inner
 * callback, to HttpProviderImpl.forwardData.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.provider.DataGetCallback;

public final class HttpDataGetForward implements DataGetCallback {
    private final DataGetCallback callback;

    public HttpDataGetForward(DataGetCallback callback) {
        this.callback = callback;
    }


    @Override
    public final void onDataGetted(String str) {
        HttpProviderImpl.forwardData(callback,str);
    }


}
