/*
 * Listener for a printer check: it receives a result with the printer name, and a completion
 * signal.
 */
package com.quanoro.mobile.print.provider;

public interface PrinterCheckCallback {

    void onCheckFinish();

    void onCheckResult(boolean success, String printerName);
}
