package com.quanoro.mobile.print.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.ui.BluetoothConnectActivity;

import me.box.plugin.printing.PrintingPlugin;

/**
 * Description: 扫描枪连接
 * <br/>
 * A screen without a view of its own: it runs the gun connection in BluetoothConnectActivity's
 * gun mode ("type" 1). When that screen closes, the plugin answers the pending
 * "jumpToConnectScannerGun" call with the connected gun's name ("" when none was connected), and
 * the manager type set by the plugin is reset.
 */
public class ScanGunConnectActivity extends Activity {

    private static final int REQUEST_GUN = 4803;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        startActivityForResult(new Intent(this, BluetoothConnectActivity.class).putExtra("type", 1), REQUEST_GUN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_GUN) return;
        MPPrintManager.getPrintManager().setType(0);
        PrintingPlugin.getInstance().onScannerConnectFinish();
        finish();
    }
}
