/*
 * Draws a filled rectangle whose top edge carries an upward triangle, like a tab pointing at
 * something above. The apex sits centerPoint pixels from the left bound. setSourceView adds the
 * triangle height to a view's top padding, so the view's content starts below the triangle rather
 * than over it.
 */
package com.quanoro.mobile.print.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.quanoro.mobile.print.utils.UIHelper;

/**
 * 向上的三角带底色
 */
public class NavigationDrawable extends Drawable {

    private Paint mPaint;
    private int mTriangleHeight;
    private int mTriangleWidth;
    /**
     * Horizontal offset of the apex from bounds.left. It stays 0, with the apex at the left edge,
     * until setCenterPoint is called.
     */
    private int centerPoint;

    public NavigationDrawable(Context context,int color) {
        mPaint = new Paint();
        mPaint.setAntiAlias(false);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mTriangleHeight = UIHelper.dip2px(context, 14);
        mTriangleWidth = UIHelper.dip2px(context,20);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The path starts on the base line at top plus the triangle height and runs out to half
        // the triangle width on either side of the apex. It then goes right along the base line,
        // down the right edge, and closes along the bottom. With a 20 dp width, the triangle's
        // base spans 10 dp either side of centerPoint.
        Path path = new Path();
        path.moveTo(bounds.left, bounds.top + mTriangleHeight);
        path.lineTo(bounds.left + centerPoint - mTriangleWidth / 2, bounds.top + mTriangleHeight);
        path.lineTo(bounds.left + centerPoint, bounds.top);
        path.lineTo(bounds.left + centerPoint + mTriangleWidth / 2, bounds.top + mTriangleHeight);
        path.lineTo(bounds.right, bounds.top + mTriangleHeight);
        path.lineTo(bounds.right, bounds.bottom);
        path.lineTo(bounds.left, bounds.bottom);
        path.close();
        canvas.drawPath(path, mPaint);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT fits here because the strip above the base line beside the triangle is left
        // unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * 为背景drawable做一些初始化工作
     */
    public void setSourceView(View view, int left, int top, int right, int bottom){
        // Only the top value is enlarged, by the triangle height. The other three paddings are
        // used as given.
        view.setPadding(left, top + mTriangleHeight, right, bottom);
    }

    /**
     * 设置三角居中点
     */
    public void setCenterPoint(int centerPoint){
        this.centerPoint = centerPoint;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

}
