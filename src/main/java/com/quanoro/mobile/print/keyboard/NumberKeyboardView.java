/*
 * A KeyboardView whose layout is chosen by two flags, read from XML attributes in the constructors
 * or changed later by setters. Each change reruns init, which loads the matching keyboard. init
 * also installs a single NumberKeyboardActionListener that is created once and kept, so an
 * attached field and done callback survive a layout switch.
 */
package com.quanoro.mobile.print.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.widget.EditText;

import me.box.plugin.printing.R;

public class NumberKeyboardView extends KeyboardView {
    private boolean double0;

    /**
     * Defaults to true both here and when the XML attribute is absent.
     */
    private boolean hasF = true;
    private NumberKeyboardActionListener actionListener;

    public NumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NumberKeyboardView);
            double0 = ta.getBoolean(R.styleable.NumberKeyboardView_double0, false);
            hasF = ta.getBoolean(R.styleable.NumberKeyboardView_hasF, true);
            ta.recycle();
        }
        init();
    }

    public NumberKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NumberKeyboardView);
            double0 = ta.getBoolean(R.styleable.NumberKeyboardView_double0, false);
            hasF = ta.getBoolean(R.styleable.NumberKeyboardView_hasF, true);
            ta.recycle();
        }
        init();
    }

    private void init() {
        Keyboard keyboard;
        // double0 takes precedence and selects keyboard_00 whatever hasF is; hasF alone selects
        // keyboard, and with both false the blank-key layout is used.
        if (double0 || hasF) {
            keyboard = new Keyboard(getContext(),
                    double0 ? R.xml.keyboard_00 : R.xml.keyboard
            );
        } else {
            keyboard = new Keyboard(getContext(), R.xml.keyboard_with_blank);
        }
        setKeyboard(keyboard);
        if (actionListener == null)
            actionListener = new NumberKeyboardActionListener(getContext());
        setOnKeyboardActionListener(actionListener);
    }

    /**
     * Forwards to the listener, which is never null after construction because init always creates
     * it.
     */
    public void attachView(EditText text) {
        if (actionListener != null)
            actionListener.attachView(text);
    }

    /**
     * Rebuilds the keyboard and requests a new layout and redraw so the new key set shows.
     */
    public void setDouble0(boolean isDouble0) {
        this.double0 = isDouble0;
        init();
        requestLayout();
        invalidate();
    }

    public void setHasF(boolean isHasF) {
        this.hasF = isHasF;
        init();
        requestLayout();
        invalidate();
    }

    public void setKeyboardInterface(KeyboardInterface keyboardInterface) {
        if (actionListener != null)
            actionListener.setKeyboardInterface(keyboardInterface);
    }
}
