/*
 * Static helpers for building and animating views. One creates a FlowLayout that fills its
 * parent's width, wraps its content height, is centred and has margins set from 0 dp. The other
 * plays a one-shot animation that scales a view in two stages while rocking its rotation back and
 * forth. The two helpers share no state.
 */
package com.quanoro.mobile.print.view;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.quanoro.mobile.print.utils.UIHelper;

public class ViewUtils {



    /**
     * 动态生成流式布局容器
     */
    public static FlowLayout createFlowLayout(Context context) {
        FlowLayout flowLayout = new FlowLayout(context);
        // LinearLayout.LayoutParams are used, so the width, height and gravity set here take
        // effect as intended only when the FlowLayout is added to a LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(UIHelper.dip2px(context, 0), UIHelper.dip2px(context, 0),
                0, UIHelper.dip2px(context, 0));
        layoutParams.gravity = Gravity.CENTER;
        flowLayout.setLayoutParams(layoutParams);
        return flowLayout;
    }


    /**
     * 设置UI属性变化抖动动画
     *
     * @param view   需要设置动画的UI
     * @param ankleX 第一阶段的缩放值
     * @param ankleY 第二阶段的缩放值
     * @param angle  旋转角度值
     * @param time   动画时长，单位毫秒
     */
    public static void startShakePropertyAnim(final View view, float ankleX, float ankleY,
                                              float angle, long time) {
        // A null view returns without animating.
        if (view == null) {
            return;
        }
        // Scale is 1.0 at the start, ankleX at 25%, holds ankleY from 50% to 75%, and returns to
        // 1.0 at the end. For example, with ankleX 0.9, ankleY 1.1 and time 1000, the view shrinks
        // to 0.9 by 250 ms, grows to 1.1 by 500 ms, holds until 750 ms and settles at 1.0 at 1000
        // ms. Y uses the same keyframes, so scaling stays uniform.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0f, 1.0f),
                Keyframe.ofFloat(.25f, ankleX), Keyframe.ofFloat(.5f, ankleY),
                Keyframe.ofFloat(.75f, ankleY), Keyframe.ofFloat(1f, 1.0f));
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0f, 1.0f),
                Keyframe.ofFloat(.25f, ankleX), Keyframe.ofFloat(.5f, ankleY),
                Keyframe.ofFloat(.75f, ankleY), Keyframe.ofFloat(1f, 1.0f));

        // Rotation flips sign every tenth of the duration, giving nine swings. It starts and ends
        // at 0, so the view comes to rest upright. With angle 5 and time 1000, the view swings
        // between -5 and 5 degrees every 100 ms.
        Keyframe[] rotation = {
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.1f, -angle),
                Keyframe.ofFloat(0.2f, angle),
                Keyframe.ofFloat(0.3f, -angle),
                Keyframe.ofFloat(0.4f, angle),
                Keyframe.ofFloat(0.5f, -angle),
                Keyframe.ofFloat(0.6f, angle),
                Keyframe.ofFloat(0.7f, -angle),
                Keyframe.ofFloat(0.8f, angle),
                Keyframe.ofFloat(0.9f, -angle),
                Keyframe.ofFloat(1f, 0f)
        };

        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofKeyframe(View.ROTATION, rotation);

        // All three holders run on one animator, so they share the same duration and timing.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY, pvhRotation);
        animator.setDuration(time);
        animator.start();
    }
}
