/*
 * Forwards a barcode from an nlscan scanner broadcast to the current read listener, but only when
 * the broadcast's state is "ok" and the barcode is non-empty.
 */
package com.quanoro.mobile.print.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quanoro.mobile.print.service.MPBluetoothManager;
import com.quanoro.mobile.print.service.MPBtListener;

public class NewLandReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) return;
        if (intent.getAction().equals("nlscan.action.SCANNER_RESULT")) {
            String barcode = intent.getStringExtra("SCAN_BARCODE1");
            String state = intent.getStringExtra("SCAN_STATE");
            // Comparing against the literal treats a missing state extra as not ok; an empty
            // barcode is dropped before the listener is even looked up.
            if ("ok".equals(state)) {
                if (TextUtils.isEmpty(barcode)) return;
                //1.根据当前连接方式获取实现接口
                MPBtListener listener = MPBluetoothManager.getBluetoothManager().getReadBtListener();
                //2.回调扫描结果
                if (listener != null) {
                    listener.onRead(barcode);
                }
            }
        }
    }
}
