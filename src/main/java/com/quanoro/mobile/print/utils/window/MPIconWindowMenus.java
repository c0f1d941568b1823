/*
 * Shows up to three icon buttons in a PopupWindow next to an anchor view and reports the tapped
 * slot's index, 0 to 2, to an OnMenuListener. The constructor takes drawable resource ids, one per
 * slot in order; a zero id leaves that slot as the layout defines it, with no click handling.
 * Callers set the anchor and listener and then call show; a tap closes the window before the
 * listener is told.
 */
package com.quanoro.mobile.print.utils.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import me.box.plugin.printing.R;

public class MPIconWindowMenus implements View.OnClickListener {
    private Context context;
    private int[] menus;
    private OnMenuListener opListener;
    private PopupWindow popupWindow;
    private View anchorView;
    /**
     * One container per slot, so menus may hold at most three ids.
     */
    private ViewGroup[] views = new ViewGroup[3];

    public MPIconWindowMenus(Context context, int... menus) {
        this.context = context;
        this.menus = menus;
        initWindow(context);
    }

    private void initWindow(Context context) {
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.mp_icon_window_menus, null);
        views[0] = view.findViewById(R.id.llt1);
        views[1] = view.findViewById(R.id.llt2);
        views[2] = view.findViewById(R.id.llt3);
        for (int i = 0; i < menus.length; i++) {
            int menu = menus[i];
            if (menu != 0) {
                views[i].setVisibility(View.VISIBLE);
                // The second child of each slot must be the ImageView that receives the icon.
                ImageView imageView = (ImageView) views[i].getChildAt(1);
                imageView.setImageResource(menu);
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
        // The window is dismissed before the null check, so a tap closes the menu even with no
        // listener.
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

    public MPIconWindowMenus setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    public MPIconWindowMenus setMenuListener(OnMenuListener listener) {
        this.opListener = listener;
        return this;
    }

    /**
     * Right-aligns the menu with the anchor, since xOffset is anchor width minus menu width; type
     * 0 places it just below the anchor and any other value directly above. Example: anchor at x
     * 100 and 200 wide, menu 150 wide: xOffset 50, so the menu spans 150 to 300 and ends where the
     * anchor ends.
     */
    public void show(int type) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        View content = popupWindow.getContentView();
        content.measure(0, 0);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int xOffset = (int) (anchorView.getWidth() - width);
        int yLocation;
        if (type == 0) {
            yLocation = location[1] + anchorView.getHeight();
        } else {
            yLocation = location[1] - height;
        }
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + xOffset, yLocation);
    }

    public interface OnMenuListener {
        void onMenuClick(int menuIndex);
    }
}
