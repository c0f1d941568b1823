/*
 * Pulls a scanned barcode out of several scanner broadcast actions, each of which carries it in
 * its own extra, and passes it to the current read listener. The listener is fetched first, so
 * with no listener nothing is read; unknown actions and empty barcodes are ignored.
 */
package com.quanoro.mobile.print.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quanoro.mobile.print.service.MPBluetoothManager;
import com.quanoro.mobile.print.service.MPBtListener;

public class PdaReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //1.根据当前连接方式获取实现接口
        MPBtListener listener = MPBluetoothManager.getBluetoothManager().getReadBtListener();
        if (listener == null)
            return;
        String action = intent.getAction();
        if (action == null)
            return;
        String str = null;
        if (TextUtils.equals(action, "com.barcode.sendBroadcast")) {
            str = intent.getStringExtra("BARCODE");
        } else if (TextUtils.equals(action, "android.intent.action.SCANRESULT")) {
            str = intent.getStringExtra("value");
        } else if (TextUtils.equals(action, "nlscan.action.SCANNER_RESULT")) {
            // Only this action has a state check: unless the state extra is exactly "ok", str
            // stays null and nothing is delivered.
            String state = intent.getStringExtra("SCAN_STATE");
            if (TextUtils.equals(state, "ok")) {
                str = intent.getStringExtra("SCAN_BARCODE1");
            }
        } else if (TextUtils.equals(action, "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED")) { //商米
            str = intent.getStringExtra("data");
        } else if (TextUtils.equals(action, "android.intent.ACTION_DECODE_DATA")) {
            str = intent.getStringExtra("barcode_string");
        }
        // Covers both a missing extra and an empty string.
        if (!TextUtils.isEmpty(str)) {
            //2.回调扫描结果
            listener.onRead(str);
        }
    }
}
