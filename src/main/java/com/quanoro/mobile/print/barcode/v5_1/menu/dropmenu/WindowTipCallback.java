/*
 * Receives the position of a row whose tip icon was tapped.
 */
package com.quanoro.mobile.print.barcode.v5_1.menu.dropmenu;

/**
 * 窗体tip回调
 */

public interface WindowTipCallback {

    void onWindowTip(int position);

}
