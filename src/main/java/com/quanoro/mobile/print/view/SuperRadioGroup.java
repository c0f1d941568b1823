/*
 * A LinearLayout that acts as a radio group for RadioButtons at any depth. Each button found is
 * given an id and the shared childListener, both when the group finishes inflating and when a
 * child is added. mCheckedId holds the single checked id. setCheckedId is the one place that walks
 * the tree, sets every button, and then tells the group listener when the id changed. The
 * mProtectFromCheckedChange flag blocks re-entry while that walk runs.
 */
package com.quanoro.mobile.print.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * RadioGroup whose RadioButtons may sit at any depth (for example in several rows of
 * LinearLayouts). Only one of them is checked at a time.
 */
public class SuperRadioGroup extends LinearLayout {

    /**
     * The id of the checked button, or View.NO_ID when none is checked.
     */
    private int mCheckedId = View.NO_ID;
    // Set while this group changes buttons itself, so their callbacks do not re-enter.
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    /**
     * Only a button turning on counts. Unchecks and the calls made during setButtonsChecked are
     * ignored, so a user tap runs setCheckedId once.
     */
    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            setCheckedId(buttonView.getId());
        }
    };

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SuperRadioGroup group, int checkedId);
    }

    public SuperRadioGroup(Context context) {
        super(context);
    }

    public SuperRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Hooks the subtree inflated from XML. A button already hooked through addView only gets
        // the same listener set again.
        bindButtons(this);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Hooks the RadioButtons present in the child's subtree at the moment it is added.
        bindButtons(child);
    }

    /**
     * Hooks every RadioButton under view. A button that starts checked becomes the checked one.
     */
    private void bindButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                // Buttons need an id, because the group tracks and compares by id.
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(childListener);
            if (button.isChecked()) {
                // If several buttons start checked, each one runs setCheckedId in turn. The last
                // one bound stays checked and the walk unchecks the others.
                setCheckedId(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindButtons(group.getChildAt(i));
            }
        }
    }

    /**
     * Checks the button with this id and unchecks the others. -1 (View.NO_ID) clears the group.
     */
    public void check(int id) {
        // Checking the current id again does nothing. NO_ID always goes through and unchecks every
        // button; the listener fires only if something was checked before.
        if (id != View.NO_ID && id == mCheckedId) {
            return;
        }
        setCheckedId(id);
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    private void setCheckedId(int id) {
        // The flag is set only around the walk, so the setChecked(true) made on the chosen button
        // does not come back through childListener.
        mProtectFromCheckedChange = true;
        setButtonsChecked(this, id);
        mProtectFromCheckedChange = false;
        // The comparison is made before mCheckedId is overwritten, and the listener sees the new
        // id already stored.
        boolean changed = id != mCheckedId;
        mCheckedId = id;
        if (changed && mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    private void setButtonsChecked(View view, int id) {
        // Each RadioButton is set to whether its id matches, so an id found in no button unchecks
        // them all.
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(view.getId() == id);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setButtonsChecked(group.getChildAt(i), id);
            }
        }
    }
}
