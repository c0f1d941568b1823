/*
 * A CheckBox whose check mark is the mp_checked drawable, set once at construction.
 */
package com.quanoro.mobile.print.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import me.box.plugin.printing.R;

@SuppressLint("AppCompatCustomView")
public class BlueCheckSwitchButton extends CheckBox {
    public BlueCheckSwitchButton(Context context) {
        this(context, null);
    }

    public BlueCheckSwitchButton(Context context, AttributeSet attrs) {
        // The shorter constructors chain here with the platform checkbox style, so every path ends
        // in the one that sets the drawable.
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public BlueCheckSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setButtonDrawable(R.drawable.mp_checked);
    }
}
