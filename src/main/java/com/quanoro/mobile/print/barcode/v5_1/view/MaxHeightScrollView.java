/*
 * A ScrollView whose height is capped at a limit taken from the MaxHeight attribute. When that
 * attribute is absent, the limit is half the screen height. Content shorter than the limit wraps
 * to its own height, and taller content scrolls inside the cap.
 */
package com.quanoro.mobile.print.barcode.v5_1.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.quanoro.mobile.print.utils.UIHelper;

import me.box.plugin.printing.R;

public class MaxHeightScrollView extends ScrollView {

    /**
     * The height cap, in pixels, set once at construction.
     */
    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView, defStyleAttr, 0);
        initData(context, typedArray);
        typedArray.recycle();
    }

    private void initData(Context context, TypedArray typedArray) {

        // getDimension returns pixels. For example, with no attribute on a screen 1920 px tall,
        // the cap becomes 960.
        maxHeight = (int) typedArray.getDimension(R.styleable.MaxHeightScrollView_MaxHeight, UIHelper.getScreenHeight(context) / 2f);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //限制控件的最大高度
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        // The parent's height spec was replaced with AT_MOST maxHeight just before this call. The
        // cap therefore applies even if the parent offered more room or an EXACTLY size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}
