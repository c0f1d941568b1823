/*
 * Builds a text field with a small circular badge pinned to its top end corner, where the badge
 * shows a sort number. The constructor only works out the badge size. setData then creates the
 * field as child 0 and the badge as child 1. getEditText, setOrder, setEnabled and setSelected
 * therefore need setData to have run first, and so does getTag whenever the view's own tag is
 * null. setEnabled and setSelected pass their state on to the field, and getTag falls back to the
 * field's tag.
 */
package com.quanoro.mobile.print.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.utils.UIHelper;

import androidx.core.content.ContextCompat;

import me.box.plugin.printing.R;

public class LabelOrderView extends FrameLayout {

    private FinishComposingEditText finishComposingEditText;
    private Context context;
    /**
     * Badge diameter in pixels, from 16 dp through UIHelper.dip2px. It also sets how far the field
     * is inset from the edges.
     */
    private int circleSize;

    public LabelOrderView(Context context) {
        super(context);
        init();

    }

    private void init() {
        context = getContext();
        circleSize = UIHelper.dip2px(context,16);
    }

    private void initView(String imageUrl) {
        // Insets the field from the top and end by half the badge less 5 px, so the badge, pinned
        // to the top end, overlaps the field's corner. If circleSize is 32, the margin is 32 / 2 -
        // 5 = 11.
        int paddingSpace = circleSize / 2 -5;
        finishComposingEditText = new FinishComposingEditText(context);
        // The field is added first, so it becomes child 0. setOrder relies on the badge being
        // child 1.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = paddingSpace;
        layoutParams.rightMargin = paddingSpace;
        finishComposingEditText.setLayoutParams(layoutParams);
        finishComposingEditText.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field_normal));
        finishComposingEditText.setTextSize(14);
        finishComposingEditText.setCursorVisible(false);
        finishComposingEditText.setSingleLine(true);
        finishComposingEditText.setSelected(false);
        finishComposingEditText.setEnabled(true);
        finishComposingEditText.setGravity(Gravity.CENTER);
        finishComposingEditText.setTextColor(ContextCompat.getColor(context, R.color.color_dark_text));
        finishComposingEditText.setText(imageUrl);
        addView(finishComposingEditText);

        TextView imageView = new TextView(context);
        LayoutParams params = new LayoutParams(circleSize, circleSize);
        params.gravity = Gravity.END;
        imageView.setLayoutParams(params);
        imageView.setTextColor(Color.parseColor("#FFFFFF"));
        imageView.setTextSize(12);
        imageView.setSingleLine();
        imageView.setGravity(Gravity.CENTER);
        imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_circle_red));
        imageView.setText("");
        // The badge stays hidden until setOrder receives a nonzero number.
        imageView.setVisibility(GONE);
        addView(imageView);
    }

    public FinishComposingEditText getEditText() {
        return finishComposingEditText;
    }

    @Override
    public Object getTag() {
        // The view's own tag wins. Only when it is null is the field's tag returned, which needs
        // setData to have created the field.
        Object tag = super.getTag();
        if (tag == null) {
            tag = finishComposingEditText.getTag();
        }
        return tag;
    }

    public void setData(String imageUrl) {
        initView(imageUrl);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        finishComposingEditText.setEnabled(enabled);
    }

    // 显示排序数字
    public void setOrder(int order) {
        // Zero hides the badge. Any other value, negative ones included, is shown as its decimal
        // text, and the badge is made visible if it was gone.
        TextView imageView = (TextView) getChildAt(1);
        if (order != 0) {
            imageView.setText(String.valueOf(order));
            if (imageView.getVisibility() == GONE) {
                imageView.setVisibility(VISIBLE);
            }
        } else {
            if (imageView.getVisibility() != GONE) {
                imageView.setVisibility(GONE);
            }
        }
    }

    public void setSelected(boolean select) {
        super.setSelected(select);
        finishComposingEditText.setSelected(select);
    }
}
