/*
 * Shows a list of strings in a PopupWindow tied to an anchor view, reports which row was tapped
 * and then closes itself. Callers chain the setters (anchor, one of the setList overloads,
 * listener, optional bottom bars) and then call showAt or showNotResizeWindow. The string list
 * mList is shared by the adapter and both show methods, which do nothing while it is empty or no
 * anchor is set. The content view, list and both bar labels are inflated once in the constructor
 * and reused. Dismissal hides the left bar again, so it has to be set again before each show.
 */
package com.quanoro.mobile.print.utils.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanoro.mobile.print.utils.InputMethodUtil;
import com.quanoro.mobile.print.utils.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.box.plugin.printing.R;

public class ListPopupWindow {
    private Context context;
    private View contentView;
    private PopupWindow popupWindow;
    private View anchorView;
    private ListView listView;
    /**
     * Rows shown by the adapter; every setList overload clears and refills this same list instead
     * of replacing it, so mAdapter keeps pointing at it.
     */
    private ArrayList<String> mList;
    private PopListAdapter mAdapter;
    private ItemSelectListener listener;
    private TextView tvSure, tvClear;
    /**
     * Source objects from the ItemValue overload of setList, handed back to the listener on a tap;
     * the other overloads leave it as it was.
     */
    private List<?> dataList;

    public ListPopupWindow(Context context) {
        this.context = context;
        initWindow();
    }

    private void arrayToList(String[] arr) {
        Collections.addAll(mList, arr);
    }

    private int[] calculatePopWindowPos(final View anchorView, final View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        final int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        contentView.measure(0, 0);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();
        boolean _canRes = (screenHeight - anchorLoc[1] - anchorHeight) < popupHeight;
        int _windowPosX = screenWidth - popupWidth;
        if (_canRes) {
            windowPos[0] = _windowPosX;
            windowPos[1] = anchorLoc[1] - popupHeight;
        } else {
            windowPos[0] = _windowPosX;
            windowPos[1] = anchorLoc[1] + anchorHeight;
        }
        return windowPos;
    }

    private void clearList(List list) {
        if (list.size() > 0) list.clear();
    }

    /**
     * Sums the measured height of every adapter row, adds the left bar when it is visible, and
     * caps the total at half the screen height; without an adapter it returns 0. Example: five 48
     * px rows plus a 40 px bar give 280, below the cap of 960 on a 1920 px screen. The bar's
     * measured height comes from the content view measure that showAt runs just before calling
     * this.
     */
    private int getListHeight() {
        int view_height = 0;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return view_height;
        }
        int _totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // measure(0, 0) passes an unspecified spec, so each row reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            _totalHeight += listItem.getMeasuredHeight();
        }
        if (tvClear.getVisibility() == View.VISIBLE) _totalHeight += tvClear.getMeasuredHeight();
        int max_height = UIHelper.getScreenHeight(context) / 2;
        view_height = _totalHeight <= max_height ? _totalHeight : max_height;
        return view_height;
    }

    private void initWindow() {
        mList = new ArrayList<>();
        mAdapter = new PopListAdapter(context, mList);
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView = LayoutInflater.from(context).inflate(R.layout.mp_view_popupwindow, null);
        tvClear = contentView.findViewById(R.id.pop_clear);
        tvSure = contentView.findViewById(R.id.pop_sure);
        listView = contentView.findViewById(R.id.lv_search);
        // A tap fires both listener callbacks, first with the source list and position, then with
        // the position and the row text, and closes the window whatever the listener does.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemSelected(anchorView, dataList, position);
                    listener.onItemSelected(anchorView, position, parent.getAdapter().getItem(position).toString());
                }
                popupWindow.dismiss();
            }
        });
        listView.setAdapter(mAdapter);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        popupWindow.setOutsideTouchable(false);
        // Because the left bar is reset here, a later show without a new setBottomBar call has no
        // bar.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvClear.setText("");
                tvClear.setVisibility(View.GONE);
            }
        });
    }

    public void hide() {
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
    }

    /**
     * Matches the popup width to the anchor's current width, so call it after the anchor has been
     * laid out; before that its width is 0.
     */
    public ListPopupWindow setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        popupWindow.setWidth(anchorView.getWidth());
        return this;
    }

    public ListPopupWindow setBottomBar(String text, View.OnClickListener clickListener) {
        // Null or empty text falls back to the default label.
        if (!TextUtils.isEmpty(text)) tvClear.setText(text);
        else tvClear.setText("清空");
        tvClear.setVisibility(View.VISIBLE);
        tvClear.setOnClickListener(clickListener);
        return this;
    }

    /**
     * Copies the given strings into mList rather than keeping the caller's list.
     */
    public ListPopupWindow setList(ArrayList<String> list) {
        clearList(mList);
        mList.addAll(list);
        mAdapter.setData(mList);
        return this;
    }

    /**
     * Builds each row's text by asking itemValue for indexes 0 to size - 1, and keeps the list
     * itself for the listener.
     */
    public ListPopupWindow setList(List<?> list, ItemValue itemValue) {
        clearList(mList);
        dataList = list;
        for (int i = 0; i < list.size(); i++) {
            mList.add(itemValue.getItemValue(i));
        }
        mAdapter.setData(mList);
        return this;
    }

    public ListPopupWindow setList(String[] list) {
        clearList(mList);
        arrayToList(list);
        mAdapter.setData(mList);
        return this;
    }

    public ListPopupWindow setListener(ItemSelectListener _listener) {
        this.listener = _listener;
        return this;
    }

    /**
     * Empty text hides the right bar, though the click listener is still attached.
     */
    public ListPopupWindow setRightBottomBar(String text, View.OnClickListener clickListener) {
        if (!TextUtils.isEmpty(text)) {
            tvSure.setText(text);
            tvSure.setVisibility(View.VISIBLE);
        } else tvSure.setVisibility(View.GONE);
        tvSure.setOnClickListener(clickListener);
        return this;
    }

    /**
     * Zero or negative values leave the width from setAnchorView in place.
     */
    public ListPopupWindow setSize(int dpWidth) {
        if (dpWidth > 0) popupWindow.setWidth(dpWidth);
        return this;
    }

    /**
     * 刷新listview区域大小
     */
    public void show() {
        showAt();
    }

    /**
     * 键盘弹出时延迟显示；锚点靠近屏幕底部时显示在锚点上方
     */
    public void showAt() {
        // Nothing is shown for an activity that is finishing.
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;
        if (mList.size() <= 0) return;
        if (popupWindow != null && anchorView != null) {
            int delay = 0;
            // The keyboard delay only applies when the context is an Activity; otherwise the show
            // is posted with no delay.
            if (context instanceof Activity) {
                if (InputMethodUtil.isSoftShowing((Activity) context)) {
                    delay = 100;
                } else {
                    delay = 0;
                }
            }
            final int location[] = new int[2];
            // The anchor position is read here, before any delay, and the posted runnable places
            // the window with these coordinates.
            anchorView.getLocationOnScreen(location);
            popupWindow.getContentView().measure(0, 0);
            final int popupHeight = getListHeight();
            // When the list height comes out as 0, which happens with no adapter, the window keeps
            // whatever height it had.
            if (popupHeight > 0) {
                popupWindow.setHeight(popupHeight + 60);//额外加60像素
            }
            anchorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When less than 200 dp lies between the anchor's top and the screen bottom,
                    // the window's top is placed popupHeight pixels above the anchor's top;
                    // otherwise it drops down below the anchor. Example: screen 1920 px, anchor
                    // top 1500, 200 dp = 600 px at density 3: 420 < 600, so it opens above.
                    if (UIHelper.getScreenHeight(context) - location[1] < UIHelper.dip2px(context, 200)) {
                        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1] - popupHeight);
                    } else {
                        popupWindow.showAsDropDown(anchorView);
                    }
                }
            }, delay);
        }
    }

    /**
     * 键盘弹出时延迟显示，不调整窗口高度
     */
    public void showNotResizeWindow() {
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;
        if (mList.size() <= 0) return;
        if (popupWindow != null && anchorView != null) {
            int delay = 0;
            if (context instanceof Activity) {
                if (InputMethodUtil.isSoftShowing((Activity) context)) {
                    delay = 120;
                } else {
                    delay = 0;
                }
            }
            anchorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Drops down 3 px below the anchor, keeping the height from the last showAt
                    // call, or wrap-content if there was none.
                    popupWindow.showAsDropDown(anchorView, 0, 3);
                }
            }, delay);
        }
    }

    public interface ItemValue {
        String getItemValue(int index);
    }

    /**
     * Both callbacks have empty bodies, so a subclass overrides only the one it needs.
     */
    public static abstract class ItemSelectListener {
        public void onItemSelected(View view, int itemPosition, String itemValue) {
        }

        public void onItemSelected(View view, List<?> list, int itemPosition) {
        }
    }
}
