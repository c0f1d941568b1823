/*
 * Reads screen values from the context's DisplayMetrics: dp converted to px, the screen width and
 * height in pixels, the density dpi, and the status bar height in pixels.
 */
package com.quanoro.mobile.print.utils;

import android.content.Context;

public class UIHelper {

    /**
     * dp to px, rounded: 40dp is 80px at density 2.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getStatusBarHeight(Context context) {
        // The height is the platform dimension named status_bar_height, looked up by name; when
        // that resource is missing the id is 0 and the method returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
