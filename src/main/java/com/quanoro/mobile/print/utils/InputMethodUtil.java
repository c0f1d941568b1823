/*
 * Helpers for an Activity's soft keyboard: they find the focused EditText, hide or show the
 * keyboard, and estimate whether it is open. isSoftShowing compares the decor view height with the
 * bottom of the visible window frame. It allows for the navigation bar height from
 * getSoftButtonsBarHeight, so the bar is not taken for a keyboard. The show path and the dialog
 * hide path first unwrap a Context to its Activity with findActivity and ask isSoftShowing. Only
 * then do they call toggleSoftInput, because a toggle flips whatever state the keyboard is in.
 */
package com.quanoro.mobile.print.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodUtil {
    /**
     * Only a Context that is itself an Activity is checked, not one wrapped as findActivity
     * allows; null comes back when the input method is inactive or the focused view is not an
     * EditText.
     */
    public static EditText getCurrentEditText(Context context) {
        if (context != null && (context instanceof Activity)) {
            Activity activity = (Activity) context;
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != inputMethodManager && inputMethodManager.isActive()) {
                View view = activity.getCurrentFocus();
                if (view instanceof EditText) {
                    return (EditText) view;
                }
            }
        }

        return null;
    }
    /**
     * The navigation bar height is the real screen height minus the usable height; for example
     * 2340 real and 2214 usable pixels give 126. Below API 17 both stay 0, and a negative
     * difference is clamped, so the result is then 0.
     */
    private static int getSoftButtonsBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        int usableHeight = 0;
        int fullHeight = 0;
        //这个方法获取可能不是真实屏幕的高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            usableHeight = metrics.heightPixels;
            //获取当前屏幕的真实高度
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            fullHeight = metrics.heightPixels;

        }
        if (fullHeight > usableHeight) {
            return fullHeight - usableHeight;
        }
        return 0;
    }
    public static void hideInputMethod(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            View currentFocus = activity.getCurrentFocus();
            if (null != currentFocus) {
                try {
                    // Any exception from the input method manager is printed and swallowed, so a
                    // hide request does not propagate failures to the caller.
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same as hideInputMethod but without the isActive check, so it still asks to hide when the
     * manager reports no active input.
     */
    public static void hideInputMethod1(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            // 不检查输入法是否处于激活状态
            View currentFocus = activity.getCurrentFocus();
            if (null != currentFocus) {
                try {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void hideSoftInputFromDialog(Context context) {
        Activity activity = findActivity(context);
        // When the Context resolves to an Activity whose keyboard looks closed, nothing is
        // toggled; with no Activity found the toggle runs unconditionally, as the state cannot be
        // checked.
        if (activity != null && !isSoftShowing(activity)) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            try {
                // toggleSoftInput flips the current state, which is why the visibility check above
                // must come first; toggling a closed keyboard here would open it.
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 通过比较DecorView的高度和用户可见区域的底部来判断键盘是否显示
     */
    public static boolean isSoftShowing(Activity context) {
        //获取DecorView的高度
        int screenHeight = context.getWindow().getDecorView().getHeight();

        //获取当前View的可见高度
        Rect rect = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Example: decor height 2340 and visible bottom 1500 give a gap of 840, above a 126 pixel
        // bar, so the keyboard counts as open; without a keyboard the gap stays near the bar
        // height and the test fails.
        int activityHeight = rect.bottom;

        //考虑到虚拟导航键的情况，差值需大于导航栏高度
        if (screenHeight - activityHeight > getSoftButtonsBarHeight(context)) {
            return true;
        } else {
            return false;
        }
    }
    private static Activity findActivity(Context context) {
        // Activity is itself a ContextWrapper, so the loop walks base contexts until it reaches
        // one; a Context that is not a wrapper ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void showInputMethod(Context context) {
        Activity activity = findActivity(context);
        // Mirror of hideSoftInputFromDialog: it returns early when the keyboard already looks
        // open, because the toggle below would otherwise close it.
        if (activity != null && isSoftShowing(activity)) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            try {
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
