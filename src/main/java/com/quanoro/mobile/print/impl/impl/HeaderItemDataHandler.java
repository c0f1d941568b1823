/*
 * Feeds each string received through DataGetCallback into the HeaderItemProviderImpl given at
 * construction, by calling that instance's setItemList.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.provider.DataGetCallback;

public final class HeaderItemDataHandler implements DataGetCallback {
    private final HeaderItemProviderImpl provider;

    public HeaderItemDataHandler(HeaderItemProviderImpl provider) {
        this.provider = provider;
    }


    @Override
    public final void onDataGetted(String str) {
        provider.setItemList(str);
    }

}
