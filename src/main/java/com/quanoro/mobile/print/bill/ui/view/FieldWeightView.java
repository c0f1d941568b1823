/*
 * Shows a field-by-field grid of captions with editable scale values beneath them, for picking a
 * field and setting its weight. There are two rows of equal 80dp columns: caption TextViews sit in
 * lltCaption and digit-only EditTexts in lltWeight. Each pair is matched by position and tagged
 * with the same field string. Tapping a caption makes it the single selected one and reports it to
 * the OnFieldPickListener. Tapping an input makes it focusable and opens the soft keyboard; losing
 * focus locks it again. getWeightData collects the tagged values in row order.
 */
package com.quanoro.mobile.print.bill.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.bill.ui.bean.FieldData;
import com.quanoro.mobile.print.utils.DataFormatUtil;
import com.quanoro.mobile.print.utils.InputMethodUtil;
import com.quanoro.mobile.print.utils.UIHelper;

import androidx.core.content.ContextCompat;

import java.util.LinkedHashMap;

import me.box.plugin.printing.R;

/**
 * <b>功能描述：</b>字段绽放比例展示
 */
public class FieldWeightView extends LinearLayout {
    /**
     * Optional receiver for caption selection changes; when null, selections only change the
     * highlight.
     */
    private OnFieldPickListener pickListener;

    public interface OnFieldPickListener {

        /**
         * add is true when a caption has just become selected and false when it was deselected;
         * field is that caption's tag.
         */
        void onPick(boolean add, String field);
    }

    private Context context;
    private LinearLayout lltCaption, lltWeight;
    private int mWidth, textSize;

    public FieldWeightView(Context context) {
        super(context);
        initData(context);
    }

    public FieldWeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public FieldWeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context);
    }

    /**
     * Inserts a caption and its matching input at the same position, so the two rows stay aligned
     * column by column.
     */
    private void addView(FieldData fieldData, float weight, int index) {
        // An index beyond the caption row's size is clamped to an append, e.g. index 7 with 3
        // captions becomes 3, and the same clamped index is used for the input row; -1 means
        // append.
        if (index > lltCaption.getChildCount()) index = lltCaption.getChildCount();
        if (index == -1) {
            lltCaption.addView(createTextView(fieldData));
        } else {
            lltCaption.addView(createTextView(fieldData), index);
        }
        if (index == -1) {
            lltWeight.addView(createEditText(fieldData, weight));
        } else {
            lltWeight.addView(createEditText(fieldData, weight), index);
        }
    }

    private EditText createEditText(FieldData fieldData, float weight) {
        EditText editText = new EditText(context);
        LayoutParams params = new LayoutParams(mWidth, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        editText.setLayoutParams(params);
        editText.setTextSize(textSize);
        editText.setTextColor(ContextCompat.getColor(context, R.color.color_dark_text));
        editText.setPadding(UIHelper.dip2px(context, 10), 0, UIHelper.dip2px(context, 10), 0);
        editText.setGravity(Gravity.CENTER);
        editText.setText(DataFormatUtil.getFloatString(weight));
        // The field tag is the key that removeViewData matches on and that getWeightData uses for
        // the map entry.
        editText.setTag(fieldData.field);
        editText.setBackground(ContextCompat.getDrawable(context, android.R.color.transparent));
        // Unsigned, decimal-enabled digits listener: the input accepts digits and a decimal point
        // but no sign.
        editText.setKeyListener(new DigitsKeyListener(false, true));
        editText.setOnFocusChangeListener(focusChangeListener);
        editText.setOnClickListener(clickListener);
        return editText;
    }

    /**
     * Once an input loses focus it is made non-focusable, so the next tap reaches clickListener
     * instead of being consumed as a focus change.
     */
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!(v instanceof EditText)) return;
            EditText editText = (EditText) v;
            if (!hasFocus) {
                editText.setFocusable(false);
                float juge = DataFormatUtil.parseFloat(editText.getText().toString());
                // A value that parses to zero is replaced with "1", so a stored weight of zero is
                // corrected after editing ends.
                if (juge == 0f) editText.setText("1");
            }
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText editText = (EditText) v;
            // A tap on an input that is already being edited does nothing.
            if (editText.hasFocus()) return;
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            // Casts the constructor context to Activity, so this view must be created with an
            // Activity context.
            if (!InputMethodUtil.isSoftShowing((Activity) context)) {
                InputMethodUtil.showInputMethod(context);
            }
        }
    };

    private TextView createTextView(FieldData fieldData) {
        TextView textView = new TextView(context);
        LayoutParams params = new LayoutParams(mWidth, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(params);
        textView.setTextSize(textSize);
        textView.setTextColor(ContextCompat.getColor(context, R.color.color_dark_text));
        textView.setTag(fieldData.field);
        textView.setSelected(false);
        textView.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_field_preview_nogrid));
        textView.setGravity(Gravity.CENTER);
        textView.setText(fieldData.caption);
        // Toggles this caption; selecting it first deselects every other caption, so at most one
        // is highlighted at a time.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides any keyboard opened by an input before the selection changes.
                InputMethodUtil.hideInputMethod((Activity) context);
                if (textView.isSelected()) {
                    textView.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_field_preview_nogrid));
                    textView.setSelected(false);
                } else {
                    for (int i = 0; i < lltCaption.getChildCount(); i++) {
                        TextView textView2 = (TextView) lltCaption.getChildAt(i);
                        if (textView2.isSelected()) {
                            textView2.setSelected(false);
                            textView2.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_field_preview_nogrid));
                        }
                    }
                    textView.setSelected(true);
                    textView.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_field_preview_red));
                }
                // Reports the post-toggle state, so deselecting sends add=false for the same
                // field.
                if (pickListener != null)
                    pickListener.onPick(textView.isSelected(), fieldData.field);
            }
        });
        return textView;
    }

    private void initData(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Every caption and input uses this width, which is what keeps each input under its
        // caption.
        mWidth = UIHelper.dip2px(context, 80);
        textSize = 13;
        lltCaption = new LinearLayout(context);
        LayoutParams captionParams = new LayoutParams(LayoutParams.MATCH_PARENT, UIHelper.dip2px(context, 45));
        lltCaption.setLayoutParams(captionParams);
        lltWeight = new LinearLayout(context);
        LayoutParams weightParams = new LayoutParams(LayoutParams.MATCH_PARENT, UIHelper.dip2px(context, 35));
        weightParams.topMargin = UIHelper.dip2px(context, 10);
        // In the vertical parent, the weight lets the input row take any leftover height beyond
        // its 35dp.
        weightParams.weight = 2;
        lltWeight.setLayoutParams(weightParams);
        // These are LinearLayout's one-argument addView calls, not the private three-argument
        // helper, and they put the caption row above the input row.
        addView(lltCaption);
        addView(lltWeight);
    }

    /**
     * @param fieldData 字段数据
     * @desc 添加字段
     */
    public void addViewData(FieldData fieldData, float weight) {
        if (fieldData == null) return;
        addView(fieldData, weight, -1);
    }

    /**
     * @param fieldData 字段数据
     * @desc 自定义插入
     */
    public void addViewData(FieldData fieldData, float weight, int index) {
        if (fieldData == null) return;
        addView(fieldData, weight, index);
    }

    /**
     * @param fieldData 字段数据
     * @desc 从集合中移除
     */
    public void removeViewData(FieldData fieldData) {
        if (fieldData == null) return;
        // Each row is searched separately and only the first view whose tag matches is removed
        // from it.
        for (int i = 0; i < lltWeight.getChildCount(); i++) {
            View view = lltWeight.getChildAt(i);
            // Casting to TextView also covers the inputs, since EditText extends TextView.
            String field = (String) ((TextView) view).getTag();
            if (fieldData.field.equals(field)) {
                lltWeight.removeViewAt(i);
                break;
            }
        }
        for (int i = 0; i < lltCaption.getChildCount(); i++) {
            View view = lltCaption.getChildAt(i);
            String field = (String) ((TextView) view).getTag();
            if (fieldData.field.equals(field)) {
                lltCaption.removeViewAt(i);
                break;
            }
        }
    }

    /**
     * @param isAuto 是否自动比例
     * @desc 自动比例时隐藏比例输入行
     */
    public void setAutoWeight(boolean isAuto) {
        // GONE collapses the input row so it takes no space while auto scaling is on.
        lltWeight.setVisibility(isAuto ? GONE : VISIBLE);
    }

    /**
     * @desc 清除所有的焦点
     */
    @Override
    public void clearFocus() {
        // lltWeight is null until initData has run, so calls made before that point do nothing.
        if (lltWeight == null) return;
        for (int i = 0; i < lltWeight.getChildCount(); i++) {
            View view = lltWeight.getChildAt(i);
            if (view instanceof EditText) {
                // Instead of delegating to the framework, locks every input so none can take focus
                // until it is tapped again.
                view.setFocusable(false);
            }
        }
    }

    /**
     * @return 字段绽放比例
     * @desc 获取字段的绽放比例
     */
    public LinkedHashMap<String, Float> getWeightData() {
        // A LinkedHashMap keeps column order; if two inputs share a field tag, the later value
        // replaces the earlier one.
        LinkedHashMap<String, Float> map = new LinkedHashMap<>();
        for (int i = 0; i < lltWeight.getChildCount(); i++) {
            TextView textView = (TextView) lltWeight.getChildAt(i);
            if (textView instanceof EditText) {
                String field = (String) textView.getTag();
                // The values are read from the input text at call time, so unfinished edits are
                // included as typed.
                float weight = DataFormatUtil.parseFloat(textView.getText().toString());
                map.put(field, weight);
            }
        }
        return map;
    }

    /**
     * @param setPickListener 选择监听
     * @desc 绑定监听
     */
    public void setPickListener(OnFieldPickListener setPickListener) {
        this.pickListener = setPickListener;
    }
}
