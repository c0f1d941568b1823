/*
 * Builds the default IntentProvider for scanning. The provider launches
 * AlphaScanPermissionActivity, expects MPScanActivity.SCAN_RESULT_CODE, and turns the returned
 * Intent's "data" extra into a list of strings.
 */
package com.quanoro.mobile.print.provider.defaults;

import android.content.Context;
import android.content.Intent;

import com.quanoro.mobile.print.provider.IntentProvider;
import com.quanoro.mobile.print.scan.AlphaScanPermissionActivity;
import com.quanoro.mobile.print.scan.MPScanActivity;
import com.quanoro.mobile.print.utils.MPDESUtil;

import java.util.ArrayList;

public class DefaultProviderBuilder {
    public static IntentProvider buildDefaultScanIntentProvider(Context context) {
        //封装扫码Intent
        IntentProvider intentProvider = new IntentProvider() {
            @Override
            public ArrayList<String> resultToStringList(int resultCode, Intent data) {
                // The list is empty when no Intent came back; otherwise it holds exactly one
                // entry, which may be null if the extra is missing.
                ArrayList<String> list = new ArrayList<>(1);
                if (data != null) {
                    String result = data.getStringExtra("data");
                    // Only result code 1 sends the string through MPDESUtil.decode; any other code
                    // keeps the raw extra.
                    if (resultCode == 1) {
                        //结果需要解密
                        result = MPDESUtil.decode(result);
                    }
                    list.add(result);
                }
                return list;
            }
        };
        // This Intent and result code must be set before the provider is returned, since they are
        // what callers launch and match against.
        intentProvider.setIntent(new Intent(context, AlphaScanPermissionActivity.class));
        intentProvider.setResultCode(MPScanActivity.SCAN_RESULT_CODE);
        return intentProvider;
    }
}
