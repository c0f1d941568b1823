/*
 * Shows a full-width popup list at the bottom of the screen, configured from a BottomMenu. setData
 * copies the getters, sets up the buttons and the title area, and attaches a new adapter. show
 * then dims the activity window, sizes the popup and opens it at the bottom of a view found by id.
 * setData must come before show, because resetHeight reads the BottomMenu. Row text comes from
 * SpanDataGetter when one is set, otherwise from DataGetter. In single mode a tap reports that row
 * and dismisses. Otherwise taps toggle positions in the selection list, and the confirm button
 * reports the whole list or, with showClear, reports (-1, ""). Every dismissal restores full
 * window opacity.
 */
package com.quanoro.mobile.print.barcode.v5_1.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanoro.mobile.print.utils.UIHelper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Objects;

import me.box.plugin.printing.R;

public class BottomMenus extends PopupWindow {
    private Activity mContext; //上下文
    private TextView titleView; //标题TextView
    private ListView listView;       //打印机列表
    private BottomMenu bottomMenu;
    private DataGetter dataGetter;
    private SpanDataGetter spanDataGetter;
    private TextView tvCancel, tvSure; //取消确定
    private MenuAdapter menuAdapter;
    private View viewTop,viewLine;

    public BottomMenus(Activity context) {
        this.mContext = context;
        initView();
    }

    private void initData() {
        // Multi-select needs an explicit Cancel; single mode closes on a row tap, so Cancel is
        // hidden.
        tvCancel.setVisibility(bottomMenu.isSingleMode() ? View.GONE : View.VISIBLE);
        // showClear takes priority over the mode: the button is shown in both modes and relabelled
        // as clear.
        if (bottomMenu.isShowClear()) {
            tvSure.setVisibility(View.VISIBLE);
            tvSure.setText("清除");
        } else {
            tvSure.setVisibility(bottomMenu.isSingleMode() ? View.GONE : View.VISIBLE);
        }

    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (Objects.isNull(inflater)) return;

        View contentView = inflater.inflate(R.layout.mp_view_bottom_menu, null);

        listView = contentView.findViewById(R.id.lv_printer);
        titleView = contentView.findViewById(R.id.tv_title);
        tvCancel = contentView.findViewById(R.id.tv_cancel);
        tvSure = contentView.findViewById(R.id.tv_sure);
        viewTop = contentView.findViewById(R.id.view_top);
        viewLine = contentView.findViewById(R.id.view_line);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.DialogAnimation1);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Dismisses first. Then either sends the clear signal (-1, "") or sends the adapter's
        // selection list, which is the same object as the BottomMenu's list when one was supplied.
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (bottomMenu.isShowClear()) {
                    bottomMenu.getDataSetter().onDataSet(-1,"") ;
                } else {
                    bottomMenu.getDataSetter().onDataSet(menuAdapter.getResult());
                }

            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomMenu.getDataSetter().onTitleClick();
            }
        });
        // Restores opacity on every dismissal path (outside touch, buttons, row tap), matching the
        // 0.8 alpha set in show.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1F);
            }
        });
    }

    /**
     * Example: title present at density 2 gives 100 px; a 48 px item dimension plus 4 gives 52 px
     * × 5 rows = 260 px; total 360 px. On a 1920 px screen the cap is 1440 px, so the height is
     * 360. Longer lists are capped at three quarters of the screen and scroll.
     */
    private void resetHeight() {
        // isEmpty treats both null and zero length as no title, which removes the 50 dp title
        // band.
        int titleHeight = TextUtils.isEmpty(bottomMenu.getTitle()) ? 0 : UIHelper.dip2px(mContext, 50);
        float dataHeight = (mContext.getResources().getDimension(R.dimen.mp_setting_item_height) + 4) * bottomMenu.getDataList().size();
        int totalHeight = (int) (titleHeight + dataHeight);
        int maxHeight = UIHelper.getScreenHeight(mContext) * 3 / 4;

        setHeight(totalHeight > maxHeight ? maxHeight : totalHeight);
    }

    public BottomMenus setData(BottomMenu bottomMenu) {
        if (Objects.isNull(bottomMenu)) return this;
        this.bottomMenu = bottomMenu;
        this.spanDataGetter = bottomMenu.getSpanDataGetter();
        this.dataGetter = bottomMenu.getDataGetter();

        initData();

        // Without a title, the top strip and divider are hidden and the list takes the shaped
        // background; with a title, the list is plain white under the title text.
        if (TextUtils.isEmpty(bottomMenu.getTitle())) {
            viewTop.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
            listView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.mp_shape_bottom_menu_bg));
        } else {
            viewTop.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
            listView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.mp_color_white));
            titleView.setText(bottomMenu.getTitle());
        }

        // 0 means no drawable, and in that case any existing title drawable is left in place.
        if (bottomMenu.getTitleDrawable() != 0) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, bottomMenu.getTitleDrawable(), 0);
        }

        // A new adapter re-reads the selection list from the BottomMenu on every setData.
        menuAdapter = new MenuAdapter();
        listView.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();

        return this;
    }


    /**
     * @param alpha Value: [0,1]
     */
    private void setBackgroundAlpha(float alpha) {
        // Changes the alpha of the whole activity window, which dims everything behind the popup.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = alpha;
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * parentBtm is a view id looked up in the activity. The popup is placed with bottom gravity
     * and no offset.
     */
    public void show(int parentBtm) {
        try {
            if (mContext.isFinishing()) return;
            setBackgroundAlpha(0.8F);
            resetHeight();
            View parent = mContext.findViewById(parentBtm);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            // Resets alpha so a failed show does not leave the activity dimmed.
            e.printStackTrace();
            setBackgroundAlpha(1F);
        }
    }

    private class MenuAdapter extends BaseAdapter {
        private ArrayList<Integer> selectedList;

        /**
         * If no selection list was given, a private empty list is used; it is still reported
         * through getResult, but the BottomMenu never sees it.
         */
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
                view = LayoutInflater.from(mContext).inflate(R.layout.mp_item_bottom_menu, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The span getter wins when both getters are set.
            holder.tvName.setText(Objects.isNull(spanDataGetter) ? dataGetter.getItemData(i) : spanDataGetter.getItemData(i));
            // The colour is set again on every bind, so recycled rows do not keep a colour from an
            // earlier row.
            holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.color_dark_text));

            if (bottomMenu.isShowCheckButton()) {
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mp_image_selector_blue, 0);
                // contains autoboxes the position, so the check compares Integer values.
                holder.tvName.setSelected(selectedList.contains(i));
            } else {
                holder.tvName.setSelected(false);
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // Left-aligned text when a check icon is shown on the right, centred text otherwise.
            holder.tvName.setGravity(bottomMenu.isShowCheckButton() ? Gravity.CENTER_VERTICAL : Gravity.CENTER);

            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bottomMenu.isShowCheckButton()) {
                        if (holder.tvName.isSelected()) {
                            // Integer.valueOf makes remove drop the value, not the index. Example:
                            // list [2, 0]; tapping row 2 removes the value 2 and leaves [0],
                            // whereas remove(2) would fail on index 2.
                            selectedList.remove(Integer.valueOf(i));
                            holder.tvName.setSelected(false);
                        } else {
                            selectedList.add(Integer.valueOf(i));
                            holder.tvName.setSelected(true);
                        }
                    }
                    // Runs after any toggle, so in single mode with check buttons the toggle still
                    // reaches the shared list before the callback.
                    if (bottomMenu.isSingleMode()) {
                        // Span text is turned into a plain String here, so styling is not passed
                        // to the callback.
                        String data = Objects.isNull(spanDataGetter) ? dataGetter.getItemData(i) : spanDataGetter.getItemData(i).toString();
                        bottomMenu.getDataSetter().onDataSet(i, data);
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
