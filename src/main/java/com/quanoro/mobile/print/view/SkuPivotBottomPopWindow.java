/*
 * Shows a bottom popup listing SKU captions. Tapping a SKU row expands two indented pivot choices
 * beneath it, and tapping a choice reports the SKU index and pivot kind to an ItemSelectListener.
 * mList holds the displayed rows: it starts as a copy of skuList's captions and gains a pair of
 * option rows after the expanded SKU. clickPosition marks the expanded row and selectedPosition
 * the highlighted option. The click handler and setSelectedData change these two values, and
 * BottomAdapter reads them on every redraw. show dims the activity window, and the dismiss
 * listener restores it.
 */
package com.quanoro.mobile.print.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanoro.mobile.print.provider.SkuSet;
import com.quanoro.mobile.print.utils.UIHelper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.box.plugin.printing.R;

public class SkuPivotBottomPopWindow extends PopupWindow {

    private Activity mContext;
    /**
     * Copied from the constructor argument, so later changes to the caller's list don't alter it.
     * Index i here is the SKU index reported to the listener.
     */
    private ArrayList<SkuSet> skuList = new ArrayList<>();
    private ArrayList<String> mList = new ArrayList<>();
    private BottomAdapter bottomAdapter;
    private ItemSelectListener itemSelectListener;
    /**
     * Prefix that marks a row as a pivot option. A row counts as an option whenever its text
     * contains this prefix, and trim() strips it before the name is reported.
     */
    private String blank = "\t\t";
    private String[] pivotArray = {"pivot", "grouppivot"}; // 合并横排pivot,分组横排grouppivot
    /**
     * Index of the expanded SKU row, or -1 when none is expanded. It equals the SKU's index in
     * skuList because option rows are only inserted after it.
     */
    private int clickPosition = -1;
    /**
     * mList index of the highlighted option row, or -1 when none is highlighted.
     */
    private int selectedPosition = -1;
    public SkuPivotBottomPopWindow(Activity context, List<SkuSet> list) {
        super();
        mContext = context;
        skuList.addAll(list);
        for (SkuSet set : skuList) {
            mList.add(set.getCaption());
        }
        initView();
    }

    private String[] getPivotDatas(String key) {
        // Drops the caption's last two characters, so a six-character caption gives a
        // four-character title. A caption shorter than two characters makes substring throw.
        String title = key.substring(0, key.length() - 2);
        return new String[] {SkuPivotBottomPopWindow.this.blank + title + "合并横排",
                SkuPivotBottomPopWindow.this.blank + title + "分组横排"};
    }

    /**
     * Returns the caption for a SKU key, or an empty string when no SKU matches.
     */
    private String getSelectedData(String skukey) {
        for (SkuSet set : skuList) {
            if (TextUtils.equals(skukey, set.getSkukey())) {
                return set.getCaption();
            }
        }
        return "";
    }


    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;
        View contentView = inflater.inflate(R.layout.mp_view_bottom_window, null);
        ListView listView = contentView.findViewById(R.id.list_view);


        //设置弹窗的View
        this.setContentView(contentView);
        //设置弹窗的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹窗的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //不获取焦点
        this.setFocusable(false);
        //点击弹窗外部不消失
        this.setOutsideTouchable(false);
        this.setAnimationStyle(R.style.DialogAnimation1);
        this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        bottomAdapter = new BottomAdapter();
        listView.setAdapter(bottomAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String title = mList.get(position);
                // Tapping row 0 clears the choice and closes the popup, like the clear button,
                // instead of expanding options.
                if (position == 0) {
                    if (itemSelectListener != null) {
                        itemSelectListener.onClear();
                    }
                    dismiss();
                } else {
                    // Tapping the row that is already expanded collapses it and drops any
                    // highlight.
                    if (clickPosition == position) {
                        removePivotItem();
                        clickPosition = -1;
                        selectedPosition = -1;
                        bottomAdapter.notifyDataSetChanged();
                    } else {
                        if (!title.contains(blank)) {
                            // Old option rows are removed first, so row indexes match skuList
                            // again before the search. With duplicate captions, the first match is
                            // expanded. For example, tapping the third SKU sets clickPosition to 2
                            // and inserts the options at rows 3 and 4.
                            removePivotItem();
                            int insertPosition = skuList.size();
                            selectedPosition = -1;
                            for (int i = 0; i < skuList.size(); i++) {
                                if (TextUtils.equals(title, skuList.get(i).getCaption())) {
                                    insertPosition = i + 1;
                                    break;
                                }
                            }
                            clickPosition = insertPosition - 1;
                            String[] datas = getPivotDatas(title);
                            mList.add(insertPosition, datas[0]);
                            mList.add(insertPosition + 1, datas[1]);

                            bottomAdapter.notifyDataSetChanged();
                        } else {
                            if (itemSelectListener != null) {
                                String pivotStr;
                                // The choice is told apart only by whether its text contains 合并.
                                // Any other option maps to grouppivot.
                                if (title.contains("合并")) {
                                    pivotStr = pivotArray[0];

                                } else {
                                    pivotStr = pivotArray[1];
                                }
                                // skuName is the option text without its tab prefix, that is, the
                                // shortened caption plus the choice label.
                                itemSelectListener.onItemSelected(clickPosition, title.trim(), pivotStr);
                            }
                            dismiss();
                        }
                    }
                }
            }
        });

        TextView tvClear = contentView.findViewById(R.id.clear);
        TextView tvClose = contentView.findViewById(R.id.close);
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemSelectListener != null) {
                    itemSelectListener.onClear();
                }
                dismiss();
            }
        });
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });


    }

    /**
     * 移除透视选项
     */
    private void removePivotItem() {
        // Removing through the iterator avoids a ConcurrentModificationException while mList is
        // being scanned.
        Iterator<String> iter = mList.iterator();
        while (iter.hasNext()) {
            String val = iter.next();
            if (val.startsWith(blank)) {
                iter.remove();
            }
        }
    }

    private void setBackgroundAlpha(float alpha) {
        // The alpha applies to the whole activity window, dimming everything behind the popup
        // while it shows.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = alpha; //0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }

    public SkuPivotBottomPopWindow setItemSelectListener(ItemSelectListener listener) {
        this.itemSelectListener = listener;
        return this;
    }

    /**
     * Restores an earlier choice by expanding the SKU with this key and highlighting the merged
     * option (+1) or the grouped option (+2). An unknown key leaves insertPosition at 0, so
     * nothing is inserted. An unrecognised pivotStr expands the row without highlighting anything.
     */
    public SkuPivotBottomPopWindow setSelectedData(String skukey, String pivotStr) {
        if (!TextUtils.isEmpty(skukey) && !TextUtils.isEmpty(pivotStr)) {
            int insertPosition = 0;
            String sourceStr = getSelectedData(skukey);
            for (int i = 0; i < skuList.size(); i++) {
                if (TextUtils.equals(skukey, skuList.get(i).getSkukey())) {
                    insertPosition = i + 1;
                    break;
                }
            }
            if (insertPosition > 0) {
                String[] datas = getPivotDatas(sourceStr);
                clickPosition = insertPosition - 1;
                mList.add(insertPosition, datas[0]);
                mList.add(insertPosition + 1, datas[1]);
                if (TextUtils.equals(pivotStr, pivotArray[0])) {
                    selectedPosition = clickPosition + 1;
                } else if (TextUtils.equals(pivotStr, pivotArray[1])) {
                    selectedPosition = clickPosition + 2;
                }
            }


        } else {
            // With no earlier choice, row 0 is both expanded and highlighted. Its arrow is hidden
            // in getView, so only its text colour changes.
            clickPosition = 0;
            selectedPosition = 0;
        }
        // Redraws the list so the inserted rows and the new highlight appear.
        bottomAdapter.notifyDataSetChanged();
        return this;
    }

    private class BottomAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.mp_item_printer_selector, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String title = mList.get(position);
            // Row 0 and option rows get no expand arrow.
            if (position == 0 || title.contains(blank)) {
                holder.imageArrow.setVisibility(View.GONE);
            } else {
                holder.imageArrow.setVisibility(View.VISIBLE);
            }
            // Each branch sets the colour and rotation explicitly, because a recycled row keeps
            // the state of the row it last showed.
            if (position == selectedPosition) {
                holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.mp_color_ui));
            } else {
                holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.color_dark_text));
            }
            if (position == clickPosition) {
                holder.imageArrow.setRotation(180);
            } else {
                holder.imageArrow.setRotation(0);
            }
            holder.tvName.setText(title);
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
            ImageView imageArrow;

            ViewHolder(View convertView) {
                tvName = convertView.findViewById(R.id.tv_description);
                imageArrow = convertView.findViewById(R.id.image_arrow);
            }
        }

    }

    public void show(int anchorId) {
        try {
            // Showing on a finishing activity would fail, so it returns early. Any other exception
            // from showing is caught and printed, and the window opacity is restored.
            if (mContext.isFinishing()) {
                return;
            }
            this.setBackgroundAlpha(0.8f);
            // Replaces the WRAP_CONTENT height set in initView with half the screen height plus 50
            // pixels.
            this.setHeight(UIHelper.getScreenHeight(mContext)/2 + 50);
            View parent = mContext.findViewById(anchorId);
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            this.setBackgroundAlpha(1f);
        }
    }

    /**
     * position is the SKU's index in skuList, and pivotStr is either pivot or grouppivot.
     */
    public interface ItemSelectListener{
        void onItemSelected(int position, String skuName, String pivotStr);
        void onClear();
    }

}
