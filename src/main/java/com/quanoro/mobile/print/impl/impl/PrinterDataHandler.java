/*
 * Feeds each string received through DataGetCallback into the PrinterProviderImpl given at
 * construction, by calling its loadPrinters.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.provider.DataGetCallback;

public final class PrinterDataHandler implements DataGetCallback {
    private final PrinterProviderImpl provider;

    public PrinterDataHandler(PrinterProviderImpl provider) {
        this.provider = provider;
    }

    @Override
    public final void onDataGetted(String str) {
        provider.loadPrinters(str);
    }

}
