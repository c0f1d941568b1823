/*
 * Exposes a framed view's size, scale, layout params, type code and tag, along with relayout and
 * frame clearing.
 */
package com.quanoro.mobile.print.barcode.v5_1.view;

import android.view.ViewGroup;

public interface FrameAble {

    float getScaleX();

    float getScaleY();

    ViewGroup.LayoutParams getLayoutParams();

    int getFrameableType();

    Object getTag();

    int getHeight();

    int getWidth();

    void requestLayout();

    void clearFrame();
}
