/*
 * Adapts a DataGetCallback to a BillDataCallback. Each string the plugin delivers is passed,
 * together with the wrapped callback, to BillModelProviderImpl.forwardModels.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.provider.BillDataCallback;
import com.quanoro.mobile.print.provider.DataGetCallback;

public final class BillModelsForward implements DataGetCallback {
    private final BillDataCallback callback;

    public BillModelsForward(BillDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onDataGetted(String str) {
        BillModelProviderImpl.forwardModels(callback,str);
    }

}
