/*
 * Makes a clickable text span that paints its text in a fixed colour, underlined only when asked,
 * and passes clicks to an optional listener.
 */
package com.quanoro.mobile.print.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyClickable extends ClickableSpan {
    private int color;
    private View.OnClickListener listener;
    private boolean underline =false;

    public MyClickable(int color, View.OnClickListener listener){
        this.color = color;
        this.listener = listener;
    }

    public MyClickable(boolean isUnderline, int color, View.OnClickListener listener){
        this.color = color;
        this.underline = isUnderline;
        this.listener = listener;
    }

    /**
     * With no listener, clicks do nothing and the span only recolours the text.
     */
    public MyClickable(int color){
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces ClickableSpan's default link colour and forced underline. The underline is off
        // unless the three-argument constructor turns it on.
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }
}
