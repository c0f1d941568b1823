/*
 * Base callback whose methods all do nothing, so subclasses override only the outcomes they
 * handle. YMCloudPrinter overrides the no-argument ones.
 */
package com.quanoro.mobile.print.provider;

import com.quanoro.mobile.print.bill.bean.PrinterInfo;

public class DataCallback {
    public void onSuccess() {
    }

    public void onFinish() {
    }

    public void onFailure() {
    }

    public void onSuccess(int printCount) {
    }

    public void onFailure(int printState, String msg, PrinterInfo printerInfo) {
    }

}
