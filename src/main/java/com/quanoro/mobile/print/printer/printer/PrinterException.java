/*
 * Callback for reporting a printer socket failure by integer error code.
 */
package com.quanoro.mobile.print.printer.printer;

public interface PrinterException {
    void onPrinterSocketException(int errorCode);
}
