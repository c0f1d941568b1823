/*
 * Adapts a DataGetCallback to a BillDataCallback. Each string the plugin delivers is passed,
 * together with the wrapped callback, to BillModelProviderImpl.forwardData.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.provider.BillDataCallback;
import com.quanoro.mobile.print.provider.DataGetCallback;

public final class BillDataCallbackForward implements DataGetCallback {
    private final BillDataCallback callback;

    public BillDataCallbackForward(BillDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onDataGetted(String str) {
        BillModelProviderImpl.forwardData(callback,str);
    }

}
