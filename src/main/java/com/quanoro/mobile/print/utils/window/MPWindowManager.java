/*
 * Adds a small round text badge as a separate panel window over an app window, and removes it
 * again. One shared instance from getWindowManager keeps the badge it last added, so
 * removeWindowView can take it off. The short addWindow overload reads the badge position from
 * saved preferences and passes it to the full one.
 */
package com.quanoro.mobile.print.utils.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

import com.quanoro.mobile.print.utils.SpfHelper;
import com.quanoro.mobile.print.utils.UIHelper;
import com.quanoro.mobile.print.view.WindowTextView;

import androidx.core.content.ContextCompat;

import me.box.plugin.printing.R;

public class MPWindowManager {
    /**
     * Created lazily on the first call and kept for the life of the process.
     */
    private static MPWindowManager mpWindowManager;
    private WindowTextView windowTextView;

    private MPWindowManager() {
    }

    public static MPWindowManager getWindowManager() {
        if (mpWindowManager == null) {
            mpWindowManager = new MPWindowManager();
        }
        return mpWindowManager;
    }

    public void addWindow(Context context, String number, int topMargin, int leftMargin, IBinder windowToken,
                          WindowTextView.OnWindowClickListener clickListener) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A panel window attaches to the window whose token is passed, so windowToken must belong
        // to a window that is currently shown, or addView throws.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.token = windowToken;
        // 悬浮窗不获取焦点
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSPARENT;
        params.width = (int) context.getResources().getDimension(R.dimen.floating_window_size);
        params.height = (int) context.getResources().getDimension(R.dimen.floating_window_size);
        // With BOTTOM | END gravity, x is the distance from the end edge and y the distance from
        // the bottom edge, so both margins are measured from the bottom-right corner in
        // left-to-right layouts.
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.x = leftMargin;
        params.y = topMargin;
        // Replaces the reference to any earlier badge, so removeWindowView acts only on the latest
        // one.
        windowTextView = new WindowTextView(context);
        windowTextView.setGravity(Gravity.CENTER);
        windowTextView.setText(number);
        windowTextView.setTextSize(12f);
        windowTextView.setTextColor(Color.WHITE);
        windowTextView.setClickListener(clickListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            windowTextView.setElevation(6f);
        }
        windowTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_red_circle));
        int padding = UIHelper.dip2px(context, 6);
        windowTextView.setPadding(padding, padding, padding, padding);
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) return;
        windowManager.addView(windowTextView, params);
    }

    public void addWindow(Context context, String number, IBinder windowToken,
                          WindowTextView.OnWindowClickListener clickListener) {
        // Saved positions under these keys take priority; without them the badge sits 10 dp from
        // the end edge and 60 dp from the bottom.
        int leftMargin = (int) SpfHelper.getParam(context, "print_window_x", UIHelper.dip2px(context, 10));
        int topMargin = (int) SpfHelper.getParam(context, "print_window_y", UIHelper.dip2px(context, 60));
        addWindow(context, number, topMargin, leftMargin, windowToken, clickListener);
    }

    public void removeWindowView(Context context) {
        if (windowTextView == null) return;
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) return;
        windowManager.removeView(windowTextView);
        // Cleared so that a second call returns at once instead of removing a view that is no
        // longer attached.
        windowTextView = null;
    }
}
