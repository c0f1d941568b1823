/*
 * Single-method callback that WifiPrinter runs after a pass writes all its chunks.
 */
package com.quanoro.mobile.print.printer.printer;

public interface OnFinishListener {
    void onFinish();
}
