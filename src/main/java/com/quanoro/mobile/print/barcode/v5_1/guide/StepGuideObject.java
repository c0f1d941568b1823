/*
 * Plain data for one guide step: the view to highlight, its text, its callback and its layout
 * choices. The shorter constructors fill in no indicator and direction 0.
 */
package com.quanoro.mobile.print.barcode.v5_1.guide;

import android.text.SpannableString;
import android.view.View;

public class StepGuideObject {
    public boolean showIndicator = false;
    public View view;
    public String content;
    public StepGuideCallback callback;
    /**
     * StepGuideWindow treats 1 as ending the text block at the target's top edge, and any other
     * value as starting the block at the target's row.
     */
    public int direction; //0 正常 1上下颠倒
    /**
     * No constructor sets this. When it is set, the window shows it instead of content.
     */
    public SpannableString spannableString;

    public StepGuideObject(View view, String content, StepGuideCallback callback) {
        this(view, content, false, 0, callback);
    }

    public StepGuideObject(View view, String content, int direction, StepGuideCallback callback) {
        this(view, content, false, direction, callback);
    }

    public StepGuideObject(View view, String content, boolean showIndicator, StepGuideCallback callback) {
        this(view, content, showIndicator, 0, callback);

    }

    public StepGuideObject(View view, String content, boolean showIndicator, int direction, StepGuideCallback callback) {
        this.view = view;
        this.content = content;
        this.callback = callback;
        this.showIndicator = showIndicator;
        this.direction = direction;
    }

}
