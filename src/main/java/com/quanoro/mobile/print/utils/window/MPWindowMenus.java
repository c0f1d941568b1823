/*
 * Shows up to three text buttons in a PopupWindow beside an anchor view and reports the tapped
 * slot's index, 0 to 2, to an OnMenuListener. The constructor takes one label per slot in order; a
 * null or empty label leaves that slot as the layout defines it, with no click handling. After
 * setting the anchor and listener, callers pick show, which right-aligns the menu above the
 * anchor, or showAtCenter, which centres it. A tap closes the window before the listener is told.
 */
package com.quanoro.mobile.print.utils.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanoro.mobile.print.utils.UIHelper;

import me.box.plugin.printing.R;

public class MPWindowMenus implements View.OnClickListener {
    private Context context;
    private String[] menus;
    private OnMenuListener opListener;
    private PopupWindow popupWindow;
    private View anchorView;
    /**
     * One container per slot, so menus may hold at most three labels.
     */
    private ViewGroup[] views = new ViewGroup[3];

    public MPWindowMenus(Context context, String... menus) {
        this.context = context;
        this.menus = menus;
        initWindow(context);
    }

    private void initWindow(Context context) {
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.mp_window_menus, null);
        views[0] = view.findViewById(R.id.llt1);
        views[1] = view.findViewById(R.id.llt2);
        views[2] = view.findViewById(R.id.llt3);
        for (int i = 0; i < menus.length; i++) {
            String menu = menus[i];
            if (!TextUtils.isEmpty(menu)) {
                views[i].setVisibility(View.VISIBLE);
                // The second child of each slot must be the TextView that shows the label.
                TextView textView = (TextView) views[i].getChildAt(1);
                textView.setText(menu);
                views[i].setOnClickListener(this);
            }
        }
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so a tap closes the menu even when no listener is set.
        popupWindow.dismiss();
        if (opListener == null) return;
        if (v.getId() == R.id.llt1) {
            opListener.onMenuClick(0);
        } else if (v.getId() == R.id.llt2) {
            opListener.onMenuClick(1);
        } else if (v.getId() == R.id.llt3) {
            opListener.onMenuClick(2);
        }
    }

    public MPWindowMenus setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    public MPWindowMenus setMenuListener(OnMenuListener listener) {
        this.opListener = listener;
        return this;
    }

    /**
     * Puts the menu's bottom edge on the anchor's top edge and lines up their right edges.
     * Example: anchor at (100, 800) and 200 wide, menu 150 wide and 120 high: xOffset 50, so the
     * menu is shown at (150, 680).
     */
    public void show() {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        View content = popupWindow.getContentView();
        content.measure(0, 0);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int xOffset = (int) (anchorView.getWidth() - width);
        int yLocation = location[1] - height;
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + xOffset, yLocation);
    }

    /**
     * Centres the menu horizontally on the anchor and lowers it by 15 dp so it overlaps the
     * anchor's top. Example: anchor at x 100 and 200 wide, menu 150 wide: xOffset 25, so the menu
     * starts at x 125.
     */
    public void showAtCenter() {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        View content = popupWindow.getContentView();
        content.measure(0, 0);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int xOffset = (int) (anchorView.getWidth() - width) / 2;
        int yLocation = location[1] - height + UIHelper.dip2px(context, 15);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + xOffset, yLocation);
    }

    public interface OnMenuListener {
        void onMenuClick(int menuIndex);
    }
}
