/*
 * Lets the user shrink and restore a preview view with pinch and double-tap gestures. The owner
 * forwards touches to onTouchEvent, which feeds both detectors, and they call back into this
 * listener. onScale and onDoubleTap derive a new factor from preScale, then scale() applies it,
 * pins the top-left corner with translations and grows the layout height; reset() undoes this.
 */
package com.quanoro.mobile.print.utils;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

public class PreviewUtils extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {


    private View         rootView;

    private float scale = 1;
    private float preScale = 1;
    /**
     * Unscaled height, captured on the first scale() call; 0 means not yet captured, which reset()
     * checks.
     */
    private int viewHeight = 0;

    public PreviewUtils(Activity activity, View rootView) {
        this.rootView = rootView;
        mScaleGestureDetector = new ScaleGestureDetector(activity, this);
        mGestureDetector = new GestureDetector(activity, this);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {

        // Each double tap steps 0.1 smaller until preScale reaches 0.5 or below, then the next tap
        // restores full size.
        if (preScale>0.5f){
            scale = preScale - 0.1f;
        }else{
            scale = 1;
        }

        scale();

        return super.onDoubleTap(e);
    }

    private ScaleGestureDetector mScaleGestureDetector = null;
    private GestureDetector mGestureDetector = null;

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        float previousSpan = detector.getPreviousSpan();//上两次触摸点的距离   
        float currentSpan = detector.getCurrentSpan();//此次触摸点的距离   
        if (currentSpan < previousSpan) {//向内捏
            if (preScale>0.5f){
                // The span change is divided by 15000, so a 300 px pinch shifts the factor by
                // 0.02.
                scale = preScale - (previousSpan - currentSpan) / 15000f;
            }else{
                return false;
            }
        } else {
            if (preScale<1.0f){
                scale = preScale + (currentSpan - previousSpan) / 15000f;
            }else{
                return false;
            }
        }

        scale();

        return false;
    }


    private void scale() {

        // preScale is saved before the cap below, so it can hold a value above 1.
        preScale = scale;
        if (viewHeight == 0){
            viewHeight = rootView.getHeight();
        }
        if (scale > 1) scale = 1;
        rootView.setScaleX(scale);
        rootView.setScaleY(scale);

        // Example: height 1000 at 0.8 gives rh 100, lifting the view by the half-gap left by
        // scaling about its centre; width 600 gives rw 60.
        int vh = rootView.getHeight();
        int rh = (int) (vh-(vh * scale));
        int rw= (int) ((rootView.getWidth()-(rootView.getWidth()*scale))/2f);
        rh = rh/2;
        rootView.setTranslationY(-rh);
        rootView.setTranslationX(-rw);
        ViewGroup.LayoutParams para = rootView.getLayoutParams();
        para.height = viewHeight + rh;
        rootView.setLayoutParams(para);
    }



    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        //调用onScale()之前调用一次该方法，用来判断是否调用后面的方法   
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

        preScale = scale;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // && short-circuits, so the gesture detector only sees an event when the scale detector
        // returns true.
        return mScaleGestureDetector.onTouchEvent(event)&&mGestureDetector.onTouchEvent(event);
    }

    public void reset(){
        rootView.setTranslationX(0);
        rootView.setTranslationY(0);
        rootView.setScaleX(1);
        rootView.setScaleY(1);
        preScale = 1;
        scale = 1;
        if (viewHeight != 0){
            ViewGroup.LayoutParams para = rootView.getLayoutParams();
            para.height = viewHeight;
            rootView.setLayoutParams(para);
        }
    }
}
