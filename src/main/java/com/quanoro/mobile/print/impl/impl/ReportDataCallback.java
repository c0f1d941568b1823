/*
 * Bridges a data fetch to report model parsing: when the fetched string arrives, it is passed to
 * the report model provider's parser along with the bill callback captured at construction.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.provider.BillDataCallback;
import com.quanoro.mobile.print.provider.DataGetCallback;

public final class ReportDataCallback implements DataGetCallback {
    private final ReportModelProviderImpl reportModelProvider;
    private final BillDataCallback billDataCallback;

    public ReportDataCallback(ReportModelProviderImpl reportModelProvider, BillDataCallback billDataCallback) {
        this.reportModelProvider = reportModelProvider;
        this.billDataCallback = billDataCallback;
    }

    @Override
    public final void onDataGetted(String data) {
        reportModelProvider.parseModels(billDataCallback, data);
    }
}
