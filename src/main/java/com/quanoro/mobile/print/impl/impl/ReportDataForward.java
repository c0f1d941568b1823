/*
 * Adapts a DataGetCallback to a BillDataCallback for save replies. It passes each string to
 * ReportModelProviderImpl.notifyFinish, which invokes only the no-argument onFinish.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.provider.BillDataCallback;
import com.quanoro.mobile.print.provider.DataGetCallback;

public final class ReportDataForward implements DataGetCallback {
    private final BillDataCallback callback;

    public ReportDataForward(BillDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onDataGetted(String str) {
        ReportModelProviderImpl.notifyFinish(callback,str);
    }

}
