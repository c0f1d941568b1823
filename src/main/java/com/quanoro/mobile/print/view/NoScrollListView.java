/*
 * Makes a ListView that drops the parent's height constraint and measures against an AT_MOST spec
 * of a fixed large size. Under AT_MOST, ListView adds up its row heights up to that limit, so it
 * sizes itself to its rows.
 */
package com.quanoro.mobile.print.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NoScrollListView extends ListView {

    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int measureSpec;

        measureSpec = MeasureSpec.makeMeasureSpec(536870911,MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, measureSpec);

    }
}
