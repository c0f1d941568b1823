package com.quanoro.mobile.print.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Description: 扫码入口
 * <br/>
 * A screen without a view of its own: it asks for the camera, opens MPScanActivity with the
 * optional "type" hint (1 printer QR code, 2 the code on the printer's back) and hands the scan's
 * result code and data back to its caller unchanged.
 */
public class AlphaScanPermissionActivity extends Activity {

    private static final int REQUEST_CAMERA = 4801;
    private static final int REQUEST_SCAN = 4802;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时扫码界面已经打开
        if (savedInstanceState != null) return;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    private void startScan() {
        Intent intent = new Intent(this, MPScanActivity.class);
        intent.putExtra("type", getIntent().getIntExtra("type", 0));
        startActivityForResult(intent, REQUEST_SCAN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else {
            Toast.makeText(this, "没有相机权限，无法扫码", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN) {
            setResult(resultCode, data);
            finish();
        }
    }
}
