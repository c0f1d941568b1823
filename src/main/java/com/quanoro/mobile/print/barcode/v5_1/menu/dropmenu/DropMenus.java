/*
 * Shows a DropMenu's items as a list in a full-width popup placed under an anchor view, and sends
 * the user's choice back through the menu's data setter. setData binds a DropMenu and builds a
 * fresh MenuAdapter, then show sizes the list and opens the window, so setData has to come first.
 * In single mode a row tap reports that position and its text and closes the window; otherwise
 * taps toggle positions in a selection list that the confirm button reports and the clear button
 * empties before reporting.
 */
package com.quanoro.mobile.print.barcode.v5_1.menu.dropmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanoro.mobile.print.barcode.v5_1.menu.SpanDataGetter;
import com.quanoro.mobile.print.utils.UIHelper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import me.box.plugin.printing.R;

public class DropMenus extends PopupWindow {


    private Activity mContext;

    private DropDataGetter dataGetter;
    private SpanDataGetter spanDataGetter;

    public DropMenus(Activity context) {
        this.mContext = context;
        initView();
    }

    private ListView listView;
    private TextView tvCancel;
    private TextView tvSure;

    private MenuAdapter menuAdapter;

    private DropMenu dropMenu;

    private TextColorGetter textColorGetter;

    /**
     * Hides both buttons in single mode, where a row tap already reports and closes, and shows the
     * menu's own button texts.
     */
    private void initData() {
        tvCancel.setVisibility(dropMenu.isSingleMode() ? View.GONE : View.VISIBLE);
        tvSure.setVisibility(dropMenu.isSingleMode()?View.GONE:View.VISIBLE);
        tvCancel.setText(dropMenu.getCancelText());
        tvSure.setText(dropMenu.getSureText());
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View view = inflater.inflate(R.layout.mp_view_drop_menu, null);
        listView = view.findViewById(R.id.list_view);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvSure = view.findViewById(R.id.tv_sure);
        setContentView(view);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(000000000));
        setFocusable(true);
        setOutsideTouchable(false);

        // A tap on the root view, outside any row or button, closes the window without reporting
        // anything.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first means the data setter receives the emptied list, not the previous
                // selection.
                menuAdapter.clear();
                dropMenu.getDataSetter().onDataSet(menuAdapter.getResult());
                dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the current selection list; in single mode this button is hidden, so
                // only multi mode reaches it.
                dropMenu.getDataSetter().onDataSet(menuAdapter.getResult());
                dismiss();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dropMenu.getDropWindowStateChange() != null) {
                    dropMenu.getDropWindowStateChange().onStateChanged(false);
                }
            }
        });
    }


    /**
     * Sizes the list from the row count: a button row of dip2px(50) outside single mode, plus
     * dip2px(50.4) per item, capped at screenHeight minus dip2px(80); the list gets that total
     * less the button row. For example, in multi mode with 20 items the sum is dip2px(50) + 20 *
     * dip2px(50.4); if it passes the cap, the list gets the cap minus dip2px(50). The window
     * always takes the full screenHeight.
     */
    private void resetHeight(int screenHeight){
        int cancelTopHeight = dropMenu.isSingleMode()?0: UIHelper.dip2px(mContext,50);
        int height = cancelTopHeight + UIHelper.dip2px(mContext,50.4f)*dropMenu.getDataList().size();
        int max = screenHeight - UIHelper.dip2px(mContext,80);
        height = height>max?max:height;

        ((LinearLayout.LayoutParams)listView.getLayoutParams()).height=height - cancelTopHeight;
        setHeight(screenHeight);

    }

    /**
     * 传入显示数据
     */
    public DropMenus setData(DropMenu dropMenu) {
        if (dropMenu == null) {
            return this;
        }
        this.dropMenu = dropMenu;
        this.spanDataGetter = dropMenu.getSpanDataGetter();
        // The cast relies on DropMenu.setDataGetter, which throws for any getter that is not a
        // DropDataGetter.
        this.dataGetter = (DropDataGetter) dropMenu.getDataGetter();
        this.textColorGetter = dropMenu.getTextColorGetter();
        initData();
        // A new adapter is made per call, so it reads this menu's selection list when it is built.
        menuAdapter = new MenuAdapter();
        listView.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();
        return this;
    }


    /**
     * parentHeight becomes the window height and the basis of the list height cap; the window is
     * placed at x 0 with its top at the anchor's bottom edge in window coordinates.
     */
    public void show(View v, int parentHeight) {
        try {
            if (mContext.isFinishing()) {
                return;
            }
            resetHeight(parentHeight);

            int[] location = new int[2];
            v.getLocationInWindow(location);

            showAtLocation(v, Gravity.TOP, 0, location[1] + v.getHeight());
            if (dropMenu.getDropWindowStateChange() != null) {
                dropMenu.getDropWindowStateChange().onStateChanged(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MenuAdapter extends BaseAdapter {


        /**
         * Takes the list returned by the menu when the adapter is built, or a fresh empty one if
         * that is null; selections are stored as position values.
         */
        private ArrayList<Integer> selectedList = dropMenu.getSelectedList();

        MenuAdapter() {
            if (selectedList == null) {
                selectedList = new ArrayList<>();
            }
        }


        void clear() {
            selectedList.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dropMenu.getDataList().size();
        }

        @Override
        public Object getItem(int position) {
            return dropMenu.getDataList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Hands out the adapter's own list, so the data setter sees the same object that taps keep
         * editing.
         */
        public ArrayList<Integer> getResult() {
            return selectedList;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once, their views cached in a ViewHolder kept as the tag, then
            // rebound on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.mp_item_drop_menu, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A getter returning 0 means no custom color, so the row gets the default color
            // resource.
            if(textColorGetter!=null&&textColorGetter.getItemTextColor(position)!=0){
                holder.tvTitle.setTextColor(textColorGetter.getItemTextColor(position));
            }else {
                holder.tvTitle.setTextColor(ContextCompat.getColor(mContext,R.color.mp_selector_color_normal));
            }
            // Styled text wins when a SpanDataGetter is set; otherwise the plain item text from
            // the data getter is shown.
            holder.tvTitle.setText((spanDataGetter!=null)?spanDataGetter.getItemData(position):dataGetter.getItemData(position));
            holder.imageSelect.setSelected(selectedList.contains(position));
            holder.tvTitle.setSelected(selectedList.contains(position));
            holder.imageTip.setVisibility(dataGetter.showItemTip(position) ? View.VISIBLE : View.GONE);

            // For sort getters the default-sort row shows its sort label instead of a check mark;
            // other rows show the check mark only when the menu enables it.
            if (dataGetter instanceof DataSortGetter) {
                if (((DataSortGetter) dataGetter).isDefaultSort(position)) {
                    holder.tvSort.setVisibility(View.VISIBLE);
                    holder.imageSelect.setVisibility(View.GONE);
                } else {
                    holder.tvSort.setVisibility(View.GONE);
                    holder.imageSelect.setVisibility(dropMenu.isShowCheckButton()?View.VISIBLE:View.GONE);
                }
            } else {
                holder.tvSort.setVisibility(View.GONE);
                holder.imageSelect.setVisibility(dropMenu.isShowCheckButton()?View.VISIBLE:View.GONE);
            }

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In single mode a tap on an unchecked row replaces the whole selection with
                    // it and a tap on a checked row changes nothing; in multi mode a tap toggles
                    // the row.
                    if (dropMenu.isShowCheckButton()) {
                        if (dropMenu.isSingleMode()) {
                            if (!holder.imageSelect.isSelected()) {
                                selectedList.clear();
                                selectedList.add(position);
                                holder.imageSelect.setSelected(true);
                            }
                        } else {
                            if(holder.imageSelect.isSelected()){
                                // Boxed so that remove drops the value position, not the element
                                // at that index.
                                selectedList.remove(Integer.valueOf(position));
                                holder.imageSelect.setSelected(false);
                            }else {
                                selectedList.add(position);
                                holder.imageSelect.setSelected(true);
                            }
                        }
                    }
                    // Single mode reports at once, with the position and its text, even when check
                    // marks are off; multi mode waits for the confirm button.
                    if (dropMenu.isSingleMode()) {
                        String out = spanDataGetter!=null?spanDataGetter.getItemData(position).toString():dataGetter.getItemData(position);
                        dropMenu.getDataSetter().onDataSet(position,out);
                        dismiss();
                    }
                }
            });
            // Tip taps go to the menu's WindowTipCallback, if any, and leave the selection
            // unchanged.
            holder.imageTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WindowTipCallback windowTipCallback = dropMenu.getWindowTipCallback();
                    if (windowTipCallback != null) {
                        windowTipCallback.onWindowTip(position);
                    }

                }
            });
            return convertView;
        }

        class ViewHolder {

            View rootView;

            TextView tvTitle;

            TextView tvSort;

            ImageView imageTip;

            ImageView imageSelect;


            ViewHolder(View rootView) {
                this.rootView = rootView;
                tvTitle = rootView.findViewById(R.id.tv_title);
                imageTip = rootView.findViewById(R.id.image_tip);
                imageSelect = rootView.findViewById(R.id.image_selected);
                tvSort = rootView.findViewById(R.id.tv_sort);
            }
        }

    }
}
