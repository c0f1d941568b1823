/*
 * Restyles the top bar inherited from PrintBaseActivity in a light scheme: setUIStyle gives the
 * back icon a black image, the back and right controls a transparent selector background, the
 * title and right text a dark color, the bar a white fill and its divider line a gray fill.
 */
package com.quanoro.mobile.print.barcode.v5_1;

import com.quanoro.mobile.print.bill.ui.PrintBaseActivity;

import androidx.core.content.ContextCompat;

import me.box.plugin.printing.R;

public class PrintBaseUIV5 extends PrintBaseActivity {

    @Override
    protected void setUIStyle() {
        ivBack.setImageResource(R.drawable.mp_back_black);
        ivBack.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_selector_transparent));
        tvRight.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_selector_transparent));
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_dark_text));
        tvRight.setTextColor(ContextCompat.getColor(context,R.color.color_dark_text));
        findViewById(R.id.rlyt_top_bar).setBackgroundColor(ContextCompat.getColor(context, R.color.mp_color_white));
        findViewById(R.id.view_top_line).setBackgroundColor(ContextCompat.getColor(context, R.color.mp_color_6d));
    }
}
