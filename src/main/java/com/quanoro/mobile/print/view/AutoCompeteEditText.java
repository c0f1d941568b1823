/*
 * Builds a horizontal row of single-line EditText boxes for entering a code split across several
 * fields, and moves focus from box to box as each one fills. The setters setData, setLength and
 * setChildCount rebuild the row through initView, which creates each box with createChildView; the
 * constructors only set orientation, so no box exists until one of those setters runs. One shared
 * TextWatcher and the per-box focus and editor-action listeners all read and write currentIndex,
 * the position of the box being filled. When the last box fills or gets the Done action, the soft
 * keyboard is hidden and the OnFinishListener fires.
 */
package com.quanoro.mobile.print.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.utils.InputMethodUtil;
import com.quanoro.mobile.print.utils.UIHelper;

import androidx.core.content.ContextCompat;

import me.box.plugin.printing.R;

public class AutoCompeteEditText extends LinearLayout {
    /**
     * Number of boxes initView builds; it starts at 4, but nothing is built until a setter runs.
     */
    private int childCount = 4;
    private Context context;
    private OnFinishListener finishListener;
    /**
     * Characters allowed per box; 0 means no length filter and no automatic advance, so only the
     * Done action moves focus.
     */
    private int length;
    /**
     * Index of the box currently being filled, shared by the watcher and every per-box listener.
     */
    private int currentIndex = 0;

    public AutoCompeteEditText(Context context) {
        super(context);
        initData(context);
    }

    public AutoCompeteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public AutoCompeteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context);
    }

    /**
     * index fixes this box's place for its listeners; marginRight is the gap to the next box in
     * pixels.
     */
    private EditText createChildView(final int index, int marginRight) {
        EditText editText = new EditText(context);
        // Width 0 with weight 1 shares the row's width equally among all boxes.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.rightMargin = marginRight;
        editText.setGravity(Gravity.CENTER);
        editText.setTextSize(14);
        editText.setTextColor(ContextCompat.getColor(context, R.color.color_dark_text));
        editText.setCursorVisible(false);
        editText.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_verificate_code));
        editText.setPadding(0, UIHelper.dip2px(context, 7), 0, UIHelper.dip2px(context, 7));
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Accepted characters are narrowed to digits and ASCII letters, replacing the key handling
        // that the number input type would give.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        if (length > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }
        editText.setSingleLine();
        editText.setLayoutParams(layoutParams);
        // The same watcher instance is attached to every box, so it reads the box at currentIndex
        // rather than knowing which box changed.
        editText.addTextChangedListener(textWatcher);
        if (index == 0) {
            editText.requestFocus();
        }
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Tapping a box makes it current, so the watcher then measures that box.
                if (hasFocus) {
                    currentIndex = index;
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Last box: hide the keyboard (context must be an Activity for this cast) and
                    // report completion; returning false leaves the action to default handling.
                    if (index >= childCount - 1) {
                        InputMethodUtil.hideInputMethod(((Activity) context));
                        if (finishListener != null) {
                            finishListener.onFinish();
                        }
                    } else {
                        // Earlier boxes: move focus to the next box and return true to consume the
                        // action.
                        currentIndex = index + 1;
                        getChildAt(currentIndex).requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });
        return editText;
    }

    private void initData(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
    }

    private void initView() {
        // Drops old boxes and resets to the first one, so a rebuild always starts empty at index
        // 0.
        removeAllViews();
        currentIndex = 0;
        for (int i = 0; i < childCount; i++) {
            int dividerMargin = 0;
            // Every box but the last gets a 15dp right gap; with 4 boxes, boxes 0 to 2 get the gap
            // and box 3 ends flush with the row.
            if (i < childCount - 1) {
                dividerMargin = UIHelper.dip2px(context, 15);
            }
            addView(createChildView(i, dividerMargin));
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (length == 0) {
                return;
            }
            // currentIndex returns to the last box once input has finished; the check covers an empty row.
            if (currentIndex < getChildCount()) {
                String inputText = ((EditText) getChildAt(currentIndex)).getText().toString();
                if (inputText.length() == length) { //当输入的验证码的长度达到设定的长度时
                    // Advance to the next box; past the end, currentIndex is clamped back to the
                    // last box before finishing.
                    ++currentIndex;
                    if (currentIndex >= getChildCount()) {
                        currentIndex = getChildCount() - 1;
                        InputMethodUtil.hideInputMethod(((Activity) context));
                        if (finishListener != null) {
                            finishListener.onFinish();
                        }
                    } else {
                        getChildAt(currentIndex).requestFocus();
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Joins all box texts with split between them, e.g. boxes "12", "34", "56" with "-" give
     * "12-34-56"; a null split joins them directly.
     */
    public String getInputText(String split) {
        StringBuilder result = new StringBuilder();
        if (split == null) {
            split = "";
        }
        for (int i = 0; i < getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i);
            result.append(textView.getText().toString());
            if (i < getChildCount() - 1) {
                result.append(split);
            }
        }
        return result.toString();
    }

    public EditText getInputView(int index) {
        return (EditText) getChildAt(index);
    }

    /**
     * Rebuilds only when the count differs, so passing the current value leaves the row as it is,
     * including a row not yet built.
     */
    public void setChildCount(int count) {
        if (this.childCount == count) return;
        this.childCount = count;
        initView();
    }

    /**
     * Sets both values and always rebuilds, even when neither changed.
     */
    public void setData(int childCount, int length) {
        this.childCount = childCount;
        this.length = length;
        initView();
    }

    public void setFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * A rebuild gives every box the new length filter; an unchanged length is ignored.
     */
    public void setLength(int length) {
        if (this.length == length) return;
        this.length = length;
        initView();
    }

    //输入完成后的回调接口
    public interface OnFinishListener {
        void onFinish();
    }
}
