/*
 * Shows text toasts centred on screen through one static Toast, created on first use and reused,
 * so each call swaps in a new view on the same object.
 */
package com.quanoro.mobile.print.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import me.box.plugin.printing.R;

public class ToastUtils {
    /**
     * Created from the application context and kept for the life of the process.
     */
    private static Toast mToast;

    public static void showCenterToast(Context context, String str, int length) {
        if (mToast == null) {
            mToast = new Toast(context.getApplicationContext());
        }
        mToast.setDuration(length);
        // A new view is inflated on every call, using the application context.
        TextView tv = (TextView) LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.mp_layout_toast_normal,
                null);
        tv.setText(str);
        mToast.setView(tv);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static void showCenterToast(Context context, String str) {
        showCenterToast(context, str, Toast.LENGTH_SHORT);
    }

    /**
     * Behaves as showCenterToast, with the length passed through unchanged.
     */
    public static void showToast(Context context, String str, int length) {
        showCenterToast(context, str, length);
    }

    public static void cancelToast() {
        // Does nothing when no toast has been created yet.
        if (mToast != null) {
            mToast.cancel();
        }
    }
}
