/*
 * Routes each received string to deliverModels on the BillModelProviderImpl given at construction,
 * along with the BillDataCallback captured with it. One handler therefore ties a reply to both its
 * provider instance and its requester.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.provider.BillDataCallback;
import com.quanoro.mobile.print.provider.DataGetCallback;

public final class BillModelDataHandler implements DataGetCallback {
    private final BillModelProviderImpl provider;
    private final BillDataCallback callback;


    public BillModelDataHandler(BillModelProviderImpl provider, BillDataCallback callback) {
        this.provider = provider;
        this.callback = callback;
    }

    @Override
    public final void onDataGetted(String str) {
        provider.deliverModels(callback,str);
    }

}
