/*
 * Builds a horizontal row of equal-width text tabs from a list of data entries and restyles the
 * row whenever the selection changes. setData must be called to create the tabs. It resets the
 * selection to -1, so no tab is highlighted until the user taps one or setCurrentSwitchPosition is
 * called. A tap or a programmatic change paints the chosen tab with its selected drawable and
 * color and every other tab with its normal ones. The listener then receives the new index, the
 * previous index and the tab's text. Tabs are matched to entries by child index, so child order
 * must follow mList.
 */
package com.quanoro.mobile.print.barcode.v5_1.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.utils.UIHelper;

import java.util.ArrayList;

import me.box.plugin.printing.R;

public class MPMultipleSwitchView extends LinearLayout {


    /**
     * -1 means no tab is selected. It is also the value reported as the previous position on the
     * first selection after setData.
     */
    private int currentPosition = -1;
    private OnSwitchChangedListener listener;
    /**
     * Starts at 0, so getPrePosition returns 0 until the first change. setData does not reset it.
     */
    private int prePosition =0;
    private ArrayList<MPMultipleSwitchData> mList;
    /**
     * Taps on this index are ignored. The default of -1 excludes no tab, because no tab has that
     * index.
     */
    private int unSwitchIndex = -1;
    /**
     * Vertical padding of each tab, in pixels.
     */
    private int vPadding;

    public MPMultipleSwitchView(Context context) {
        this(context, null);
    }

    public MPMultipleSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MPMultipleSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MPMultipleSwitchView, defStyleAttr, 0);
        // getDimension returns pixels. The fallback of 12 is therefore 12 px, not 12 dp.
        vPadding = (int) a.getDimension(R.styleable.MPMultipleSwitchView_vPadding, 12);
        a.recycle();
        initData();
    }


    //==============================================================================================
    //
    // PRIVATE METHOD
    //
    //==============================================================================================
    //==============================================================================================

    /**
     * 创建每一个SwitchView
     *
     * @param data
     * @param i
     * @return
     */
    private TextView createSwitchView(MPMultipleSwitchData data, int i) {
        Context context = this.getContext();
        TextView textView = new TextView(context);
        // A zero width combined with weight 1 makes all tabs share the row's width equally.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.setMargins(0, 0, 0, 0);
        // Horizontal padding is 10 dp converted to pixels. Vertical padding is the raw pixel value
        // read from the attributes.
        textView.setPadding(UIHelper.dip2px(context, 10), vPadding, UIHelper.dip2px(context, 10), vPadding);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(data.normalTextColor);
        textView.setSingleLine(true);
        textView.setText(data.text);
        textView.setBackground(data.normalDrawable);
        textView.setMinWidth(UIHelper.dip2px(context, 50));
        textView.setLayoutParams(params);

        // The listener captures i, which must equal this tab's child index for setSelected to
        // style the right tab.
        textView.setOnClickListener(new ViewClickListener(i));
        return textView;
    }


    /**
     * 处理TouchView
     *
     * @param position
     */
    private void handleTouchView(int position) {
        // Tapping the already selected tab, or the excluded index, changes nothing and fires no
        // callback.
        if (position == currentPosition || position == unSwitchIndex) {
            return;
        }
        // The old index is saved before it is overwritten, because the listener reports both.
        prePosition = currentPosition;
        currentPosition = position;
        setSelected();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mList = new ArrayList<>();
    }

    private void initView() {

        for (int i = 0; i < mList.size(); i++) {
            addView(createSwitchView(mList.get(i), i));
        }
    }

    /**
     * 设置被选中的View的TextView
     */
    private void setSelected() {
        // Throws IndexOutOfBoundsException if currentPosition lies outside the entry list.
        MPMultipleSwitchData data = mList.get(currentPosition);
        for (int i = 0; i < getChildCount(); i++) {
            // The cast assumes every child was created by createSwitchView. Any other child type
            // would throw ClassCastException here.
            TextView child = (TextView) getChildAt(i);
            if (i == currentPosition) {
                child.setBackground(data.selectedDrawable);
                child.setTextColor(data.selectedTextColor);
            } else {
                child.setBackground(mList.get(i).normalDrawable);
                child.setTextColor(mList.get(i).normalTextColor);
            }
        }

        // The callback runs after every tab has been restyled, so listeners see the final state.
        if (listener != null) {
            listener.onSwitchChanged(this, currentPosition, prePosition, data.text);
        }
    }

    //==============================================================================================
    //
    // PUBLIC METHOD
    //
    //==============================================================================================
    //==============================================================================================

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getPrePosition() {
        return prePosition;
    }

    /**
     * 设置当前所选SwitchView
     *
     * @param pos
     */
    public void setCurrentSwitchPosition(int pos) {
        // Unlike a tap, this path does not check unSwitchIndex, so the excluded tab can still be
        // selected from code. A pos of -1 throws at mList.get.
        if (pos == currentPosition) {
            return;
        }
        prePosition = currentPosition;
        currentPosition = pos;
        // Styles the tabs the same way setSelected does and reports the change to the same
        // listener.
        MPMultipleSwitchData data = mList.get(currentPosition);
        for (int i = 0; i < getChildCount(); i++) {
            TextView child = (TextView) getChildAt(i);
            if (i == pos) {
                child.setBackground(data.selectedDrawable);
                child.setTextColor(data.selectedTextColor);
            } else {
                child.setBackground(mList.get(i).normalDrawable);
                child.setTextColor(mList.get(i).normalTextColor);
            }
        }

        if (listener != null) {
            listener.onSwitchChanged(this, currentPosition, prePosition, data.text);
        }
    }

    /**
     * 设置数据
     *
     * @param list
     */
    public void setData(ArrayList<MPMultipleSwitchData> list) {
        // A null list leaves the current tabs untouched. An empty list removes every tab.
        if (list == null) {
            return;
        }
        // Old children are removed first so the new tabs' child indexes start at 0 and match the
        // list again.
        removeAllViews();
        currentPosition = -1;
        // The entries are copied into this view's own list, so later adds or removes on the
        // caller's list do not affect the tabs.
        mList.clear();
        mList.addAll(list);
        initView();
    }

    /**
     * 设置点击事件
     *
     * @param listener
     */
    public void setSwitchChangedListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 不处理点击事件的View
     *
     * @param unSwitchIndex
     */
    public void setUnSwitchIndex(int unSwitchIndex) {
        this.unSwitchIndex = unSwitchIndex;
    }


    //==============================================================================================
    //
    // INNER CLASS AND INTERFACE
    //
    //==============================================================================================
    //==============================================================================================

    public static class MPMultipleSwitchData {
        /**
         * Stored by the constructor. The tab layout shown here does not read it.
         */
        int width;
        /**
         * These color defaults matter only when the no-argument constructor is used.
         */
        int normalTextColor = Color.BLACK;
        int selectedTextColor = Color.WHITE;
        Drawable normalDrawable;
        Drawable selectedDrawable;
        String text;

        public MPMultipleSwitchData(String text, int width, int normalTextColor, int selectedTextColor, Drawable normalDrawable, Drawable selectedDrawable) {
            this.text = text;
            this.width = width;
            this.normalTextColor = normalTextColor;
            this.selectedTextColor = selectedTextColor;
            this.normalDrawable = normalDrawable;
            this.selectedDrawable = selectedDrawable;
        }

        /**
         * Leaves text and both drawables null. The fields are package-private, so code in this
         * package must fill them before setData.
         */
        public MPMultipleSwitchData() {

        }
    }

    /**
     * SwitchView点击事件监听
     */
    private class ViewClickListener implements OnClickListener {
        /**
         * Fixed when the tab is created, so it stays valid only until setData rebuilds the row.
         */
        private int position;

        ViewClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            handleTouchView(position);
        }
    }

    /**
     * position is the newly selected index, prePosition is the one before it (or -1 on the first
     * selection), and content is the selected entry's text.
     */
    public interface OnSwitchChangedListener {
        void onSwitchChanged(MPMultipleSwitchView view, int position, int prePosition, String content);
    }


}
