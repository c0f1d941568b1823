/*
 * Feeds each string received through DataGetCallback into the BillAttrProviderImpl given at
 * construction, by calling that instance's loadAttrTypeInfos.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.provider.DataGetCallback;

public final class BillAttrDataHandler implements DataGetCallback {
    private final BillAttrProviderImpl provider;

    public BillAttrDataHandler(BillAttrProviderImpl provider) {
        this.provider = provider;
    }

    @Override
    public final void onDataGetted(String str) {
        provider.loadAttrTypeInfos(str);
    }

}
