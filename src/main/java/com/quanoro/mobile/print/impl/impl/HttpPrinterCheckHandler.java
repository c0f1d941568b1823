/*
 * Routes each received string to handleCheckResponse on the HttpProviderImpl given at
 * construction, along with the PrinterCheckCallback captured with it. The reply is thereby tied to
 * both the provider instance and the requester.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.provider.DataGetCallback;
import com.quanoro.mobile.print.provider.PrinterCheckCallback;

public final class HttpPrinterCheckHandler implements DataGetCallback {
    private final HttpProviderImpl provider;
    private final PrinterCheckCallback callback;

    public HttpPrinterCheckHandler(HttpProviderImpl provider, PrinterCheckCallback callback) {
        this.provider = provider;
        this.callback = callback;
    }

    @Override
    public final void onDataGetted(String str) {
        provider.handleCheckResponse(callback,str);
    }

}
