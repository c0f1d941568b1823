/*
 * Forwards each code the Bluetooth scanner reads to PrintingPlugin as a scannerGunDidReceiveCode
 * call.
 */
package com.quanoro.mobile.print;

import com.quanoro.mobile.print.service.MPBtListener;

import me.box.plugin.printing.PrintingPlugin;

/**
 * Description: 扫描枪事件回调
 * <br/>
 */
public class ScannerListener extends MPBtListener {
    @Override
    public void onRead(String str) {
        PrintingPlugin.getInstance().callMethod("scannerGunDidReceiveCode", str,null);
    }
}
