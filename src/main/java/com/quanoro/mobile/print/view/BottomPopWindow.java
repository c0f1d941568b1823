/*
 * Shows a full-width popup at the bottom of an Activity listing strings, with the selected one in
 * a different color, and reports choices through ItemSelectListener. Callers fill it with setData,
 * optionally mark a selection, then call show with the id of a view in that Activity to anchor it.
 * Tapping a row reports its position and value, the clear view calls onClear, and the close view
 * just dismisses; each of these paths dismisses the popup. While shown, the host window's alpha is
 * lowered to 0.8, and the dismiss listener restores it to 1.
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanoro.mobile.print.utils.UIHelper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import me.box.plugin.printing.R;

public class BottomPopWindow extends PopupWindow {

    /**
     * Host Activity, used for inflating, for dimming its window and for finding the anchor view.
     */
    private Activity mContext;
    private ArrayList<String> mList = new ArrayList<>();
    private BottomAdapter bottomAdapter;
    private ItemSelectListener itemSelectListener;

    /**
     * Value drawn in the highlight color; matched by text, so duplicate values are all
     * highlighted.
     */
    private String selectedData = "";

    public BottomPopWindow(Activity context) {
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null == mLayoutInflater) {
            return;
        }
        View mRoot = mLayoutInflater.inflate(R.layout.mp_view_bottom_window, null);
        ListView listView = mRoot.findViewById(R.id.list_view);
        setContentView(mRoot);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable and not outside-touchable, so touches outside do not close it; it closes
        // through a row, the clear or close views, or dismiss().
        setFocusable(false);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.DialogAnimation1);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        bottomAdapter = new BottomAdapter();
        listView.setAdapter(bottomAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(position, mList.get(position));
                }
                dismiss();
            }
        });
        TextView tvClear = mRoot.findViewById(R.id.clear);
        TextView tvClose = mRoot.findViewById(R.id.close);
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemSelectListener != null) {
                    itemSelectListener.onClear();
                }
                dismiss();
            }
        });
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Restores full window alpha however the popup closes, pairing with the dimming in show.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    private void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * Only the size of the passed list is used; each value comes from dim.getItemValue(i) for i
     * from 0 to size - 1, appended after any entries from earlier calls.
     */
    public BottomPopWindow setData(List<?> mList, DataItemValue dim) {
        for (int i = 0; i < mList.size(); i++) {
            this.mList.add(dim.getItemValue(i));
        }
        bottomAdapter.notifyDataSetChanged();
        return this;
    }

    public BottomPopWindow setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
        return this;
    }

    /**
     * A position at or past the list size keeps the previous selection but still refreshes the
     * rows.
     */
    public BottomPopWindow setSelectedData(int defaultSelectPos) {
        if (mList.size() > defaultSelectPos) {
            this.selectedData = mList.get(defaultSelectPos);
        }
        bottomAdapter.notifyDataSetChanged();
        return this;
    }

    public BottomPopWindow setSelectedData(String selectedData) {
        this.selectedData = selectedData;
        bottomAdapter.notifyDataSetChanged();
        return this;
    }

    public void show(int resId) {
        try {
            // A finishing Activity gets no popup and no dimming.
            if (mContext.isFinishing()) return;
            setBackgroundAlpha(0.8f);
            // Height is half the screen height plus 50; a screen height of 1920 gives 1010.
            setHeight((UIHelper.getScreenHeight(mContext) / 2) + 50);
            View parent = mContext.findViewById(resId);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            setBackgroundAlpha(1f);
        }
    }

    private class BottomAdapter extends BaseAdapter {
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
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled; the ViewHolder stored in the tag avoids repeated findViewById
            // calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.mp_item_printer_selector, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = ((ViewHolder) convertView.getTag());
            }
            String text = mList.get(position);
            // Both branches set a color because a recycled row keeps the color of the value it
            // showed before.
            if (TextUtils.equals(text, selectedData)) {
                viewHolder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.mp_color_ui));
            } else {
                viewHolder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.color_dark_text));
            }
            viewHolder.tvName.setText(text);
            return convertView;
        }

        class ViewHolder {
            TextView tvName;

            ViewHolder(View itemView) {
                tvName = itemView.findViewById(R.id.tv_description);
            }
        }
    }

    public interface ItemSelectListener {

        void onItemSelected(int position, String value);

        void onClear();
    }

    /**
     * Supplies the display string for each position counted by setData.
     */
    public interface DataItemValue {

        String getItemValue(int position);
    }
}
