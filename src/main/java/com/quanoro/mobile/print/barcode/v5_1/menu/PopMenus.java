/*
 * Shows a full-width drop-down popup under an anchor view: a triangle pointer above a list of
 * BottomMenu rows. setAnchorView places the triangle, and optionally the list, from the anchor's
 * position in the window. setData forces single mode and attaches a new adapter. show drops the
 * popup below the anchor. Row text comes from DataGetter, and the colour from TextColorGetter or
 * white. A row tap toggles its check state when check buttons are on, then reports (position,
 * text) and dismisses. Tapping the area around the list also dismisses.
 */
package com.quanoro.mobile.print.barcode.v5_1.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanoro.mobile.print.utils.UIHelper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Objects;

import me.box.plugin.printing.R;

public class PopMenus extends PopupWindow {
    private Activity mContext; //上下文
    private View anchorView;    //依附布局
    private ListView listView;       //列表
    private BottomMenu bottomMenu;
    private ImageView imageTriangle;

    /**
     * imageTriangle 长 40px
     */

    public PopMenus(Activity context) {
        this.mContext = context;
        initView();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (Objects.isNull(inflater)) return;

        View contentView = inflater.inflate(R.layout.mp_view_pop_menu, null);

        listView = contentView.findViewById(R.id.list_view);
        imageTriangle = contentView.findViewById(R.id.image_triangle);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Reads the anchor's window location and width, so it must run after the anchor is laid out
     * and before show. listWith is the list width in pixels; 0 or less keeps the layout's own
     * width.
     */
    public PopMenus setAnchorView(View anchorView, int listWith) {
        this.anchorView = anchorView;
        Context context = this.anchorView.getContext();

        int[] points = new int[2];
        this.anchorView.getLocationInWindow(points);

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) imageTriangle.getLayoutParams();
        // Centres the 40 px triangle on the anchor. Example at density 2 (16 dp = 32): anchor x
        // 200, width 100 gives 200 − 32 + (100 − 40) / 2 = 198.
        params1.leftMargin = points[0] - UIHelper.dip2px(context, 16) + (this.anchorView.getWidth() - 40) / 2;
        imageTriangle.setLayoutParams(params1);

        // Centres the list under the anchor and keeps its right edge 12 dp from the screen edge.
        // Example: screen 1080, padding 24, anchor x 900, width 100, listWith 400 gives 900 + (100
        // − 400) / 2 = 750; 750 + 24 + 400 = 1174 > 1080, so winLeft becomes 1080 − 24 − 400 =
        // 656.
        if (listWith > 0) {
            int padding = UIHelper.dip2px(context, 12);
            int right = UIHelper.getScreenWidth(context);
            int winLeft = points[0] + (this.anchorView.getWidth() - listWith) / 2;
            if (winLeft + padding + listWith > right) {
                winLeft = right - padding - listWith;
            }

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) listView.getLayoutParams();
            params2.width = listWith;
            params2.leftMargin = winLeft;
            listView.setLayoutParams(params2);
        }

        return this;
    }

    public PopMenus setData(BottomMenu bottomMenu) {
        if (Objects.isNull(bottomMenu)) return this;
        this.bottomMenu = bottomMenu;
        // Changes the caller's BottomMenu, so it stays in single mode afterwards.
        this.bottomMenu.setSingleMode(true);

        BaseAdapter menuAdapter = new MenuAdapter();
        listView.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();

        return this;
    }

    public void show() {
        try {
            if (mContext.isFinishing()) return;
            // Places the popup directly under the anchor with no offset; an exception is only
            // printed.
            showAsDropDown(anchorView, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MenuAdapter extends BaseAdapter {
        private ArrayList<Integer> selectedList;

        MenuAdapter() {
            selectedList = bottomMenu.getSelectedList();
            if (Objects.isNull(selectedList)) {
                selectedList = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return bottomMenu.getDataList().size();
        }

        @Override
        public Object getItem(int i) {
            return bottomMenu.getDataList().get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        public ArrayList<Integer> getResult() {
            return selectedList;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (Objects.isNull(view)) {
                view = LayoutInflater.from(mContext).inflate(R.layout.mp_item_pop_menu, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String data = bottomMenu.getDataGetter().getItemData(i);
            holder.tvName.setText(data);
            // Uses the per-row colour when a TextColorGetter is set, otherwise white.
            holder.tvName.setTextColor(Objects.nonNull(bottomMenu.getTextColorGetter()) ?
                    bottomMenu.getTextColorGetter().getItemTextColor(i) : ContextCompat.getColor(mContext, R.color.mp_color_white));

            if (bottomMenu.isShowCheckButton()) {
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mp_image_selector_hook, 0);
                holder.tvName.setSelected(selectedList.contains(i));
            } else {
                holder.tvName.setSelected(false);
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bottomMenu.isShowCheckButton()) {
                        if (holder.tvName.isSelected()) {
                            // Integer.valueOf removes the position by value, not the element at
                            // that index; add(i) below autoboxes the same way.
                            selectedList.remove(Integer.valueOf(i));
                            holder.tvName.setSelected(false);
                        } else {
                            selectedList.add(i);
                            holder.tvName.setSelected(true);
                        }
                    }
                    // setData forced single mode, so unless the BottomMenu is changed later, each
                    // tap reports the row and closes the popup.
                    if (bottomMenu.isSingleMode()) {
                        bottomMenu.getDataSetter().onDataSet(i, bottomMenu.getDataGetter().getItemData(i));
                        dismiss();
                    }
                }
            });

            return view;
        }

        class ViewHolder {
            TextView tvName;

            ViewHolder(View view) {
                tvName = view.findViewById(R.id.tv_description);
            }
        }
    }
}
