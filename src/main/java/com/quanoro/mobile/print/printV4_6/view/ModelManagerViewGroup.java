/*
 * Lets a vertical drag outside the scroll view resize an example image, then snaps the image fully
 * open or fully closed and remembers the result. dispatchTouchEvent tracks the gesture and passes
 * each move beyond the slop to handleView. On release it calls handleUp, which animates the size
 * and stores the shown flag that onFinishInflate reads back on the next inflate. The image's
 * parent must use FrameLayout.LayoutParams, since every resize casts to them.
 */
package com.quanoro.mobile.print.printV4_6.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quanoro.mobile.print.utils.SpfHelper;
import com.quanoro.mobile.print.utils.UIHelper;

import me.box.plugin.printing.R;

public class ModelManagerViewGroup extends LinearLayout {
    private View scaleView;
    private int maxHeight;
    /**
     * Height-to-width ratio: width is always height / 1.1, so height 176 gives width 160.
     */
    private float rate = (float) 1.1;
    /**
     * Y of the last applied drag step, or -1 when no gesture is being tracked; -1 makes the move
     * and up cases do nothing.
     */
    private int touchY = -1;
    private int touchSlop;
    private ScrollView scrollViews;
    public static String MODEL_EXAMPLE_KEY = "show_model_example";

    public ModelManagerViewGroup(Context context) {
        this(context, null);
    }

    public ModelManagerViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModelManagerViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context);
    }

    private void handleUp() {
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)scaleView.getLayoutParams();
        // Above half of maxHeight the image snaps open, otherwise it snaps closed; with maxHeight
        // 352, height 200 goes to 352 and height 176 goes to 0.
        int middle = (int) (maxHeight/2f);
        ValueAnimator animator;
        if (params.height > middle) {
            animator = ValueAnimator.ofInt(params.height, maxHeight);
        } else {
            animator = ValueAnimator.ofInt(params.height, 0);
        }
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (int) animation.getAnimatedValue();
                // Same clamp as handleView, so every animation frame stays within 0..maxHeight.
                if (params.height > maxHeight) {
                    params.height = maxHeight;
                }
                if (params.height < 0) {
                    params.height = 0;
                }
                params.width = (int) (params.height/rate);
                scaleView.setLayoutParams(params);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Only a fully closed image is hidden, and the stored flag makes onFinishInflate
                // start in the same state next time.
                if (params.height == 0) {
                    scaleView.setVisibility(GONE);
                    SpfHelper.setParam(getContext(), MODEL_EXAMPLE_KEY, false);
                } else {
                    SpfHelper.setParam(getContext(), MODEL_EXAMPLE_KEY, true);
                }
            }
        });
        animator.start();
    }

    private void handleView(int realCurMoveY) {
        // Damps the drag: a 40 px move changes the height by 30 px; a downward move enlarges the
        // image and an upward move shrinks it.
        int curMoveY = (int) (realCurMoveY*0.75f);
        if (scaleView == null) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)scaleView.getLayoutParams();
        params.height += curMoveY;
        if (params.height > maxHeight) {
            params.height = maxHeight;
        }
        // Any positive height makes a hidden image visible again, so a drag can reopen it.
        if (params.height < 0) {
            params.height = 0;
        } else {
            if (scaleView.getVisibility() == GONE) {
                scaleView.setVisibility(VISIBLE);
            }
        }
        params.width = (int) (params.height/rate);
        scaleView.setLayoutParams(params);
    }

    private void initData(Context context) {
        // Limits are converted from dp, so they keep the same physical size on any screen density.
        maxHeight = UIHelper.dip2px(context, 176);
        touchSlop = UIHelper.dip2px(context, 25);
    }

    private boolean isTouchScrollView(MotionEvent ev) {
        if (scrollViews == null) {
            return false;
        }
        Rect rect = new Rect();
        scrollViews.getGlobalVisibleRect(rect);
        // Raw coordinates are screen based, so the test uses the global visible rectangle rather
        // than local bounds.
        return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Gestures that start inside the scroll view are left to it; resizing stays off
                // until the next down.
                if (isTouchScrollView(ev)) {
                    touchY = -1;
                    return super.dispatchTouchEvent(ev);
                }
                touchY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if(touchY != -1){
                    int curMoveY = (int) ev.getY() - touchY;
                    // touchY only advances after an applied step, so short moves add up: with a 50
                    // px slop, moves to 30 px and then 60 px apply a single 60 px step.
                    if (Math.abs(curMoveY) > touchSlop){
                        handleView(curMoveY);
                        touchY = (int) ev.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if(touchY != -1){
                    handleUp();
                    touchY =  -1;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollViews = findViewById(R.id.scroll_view);
        scaleView = findViewById(R.id.image_example);
        boolean show = (boolean) SpfHelper.getParam(getContext(), MODEL_EXAMPLE_KEY, true);
        if (show) {
            scaleView.setVisibility(VISIBLE);
        } else {
            // Edits the existing params in place, so the image starts at zero height and a later
            // drag grows it from there.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)scaleView.getLayoutParams();
            params.height = 0;
            scaleView.setVisibility(GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
