/*
 * Draws a tick ruler either along the bottom edge (TOP direction) or along the right edge (LEFT
 * direction). The ruler has rulerSize + 1 ticks, and every rulerUnitGroup-th tick is 6 px longer
 * and labelled with its index. onMeasure fixes the ruler's thickness from the text and tick sizes
 * and takes its length from the parent's spec. Both onMeasure and onDraw compute rulerMargin, the
 * gap that spreads the ticks from one inset end to the other. getRulerRate exposes the resulting
 * tick spacing to callers. The setters only invalidate, so width and height keep their last
 * measured values until the next layout pass.
 */
package com.quanoro.mobile.print.barcode.v5_1.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import me.box.plugin.printing.R;

/**
 * ===============================
 * DESC:水平和垂直标尺
 */

public class RulerView extends View {

    /**
     * Number of intervals. With the default of 40, ticks 0 to 40 give 41 lines.
     */
    private int rulerSize = 40;             //标尺刻度数
    /**
     * Tick thickness. It is also the paint's stroke width, and it is part of the spacing between
     * ticks.
     */
    private float rulerUnitSize = 5f;//标尺小格大小（标尺宽度）
    private float rulerAxisSize = 0f;   //标尺坐标的大小
    private float rulerUnitHeight = 18f;//标尺小格大小（标尺长度，以px为单位）
    private int width;
    private int height;
    /**
     * Recomputed in both onMeasure and onDraw, so any value set elsewhere is overwritten.
     */
    private float rulerMargin;          //每个单位标尺之间的距离
    private int rulerColor = Color.parseColor("#666666");

    private Paint rulerPaint;
    private Paint textPaint;

    /**
     * With the default of 5, labels and longer ticks appear at 0, 5, 10, …, 40.
     */
    private int rulerUnitGroup = 5;    // 间隔多少单位画刻度尺
    private int direction = TOP;

    public static final int TOP = 0;
    public static final int LEFT = 1;

    /**
     * In pixels, because Paint.setTextSize takes raw pixels.
     */
    private int textSize = 22;
    /**
     * Inset at both ends of the ruler's length. The first tick sits this far from the padding
     * edge.
     */
    private int hPadding = 13;
    /**
     * Offset of the tick base from the edge the ticks grow from.
     */
    private int vPadding = 0;
    private int textMargin = 5;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RulerView, defStyleAttr, 0);
        initData(a);
        a.recycle();
    }

    private void drawRuler(Canvas canvas) {
        float drawTextPosition;
        if (direction == TOP) {
            //标尺左边距
            drawTextPosition = getPaddingLeft() + hPadding;
            // The loop is inclusive, so a tick is also drawn at index rulerSize.
            for (int i = 0; i <= rulerSize; i++) {

                float rulerHeight = rulerUnitHeight;
                // Index 0 counts as a major tick.
                if (i % rulerUnitGroup == 0) {
                    rulerHeight += 6;
                }

                //水平标尺
                canvas.drawLine(drawTextPosition, height - rulerAxisSize - vPadding, drawTextPosition, height - rulerAxisSize - rulerHeight - vPadding, rulerPaint);
                // Each step moves by tick thickness plus rulerMargin, the same amount getRulerRate
                // returns.
                drawTextPosition += rulerUnitSize;
                drawTextPosition += rulerMargin;
            }
        } else {
            //标尺顶边距
            drawTextPosition = getPaddingTop() + hPadding;
            // Ticks grow leftward from the right edge, at y positions spaced exactly as in the
            // horizontal branch.
            for (int i = 0; i <= rulerSize; i++) {
                float rulerWidth = rulerUnitHeight;
                if (i % rulerUnitGroup == 0) {
                    rulerWidth += 6;
                }

                //垂直标尺
                canvas.drawLine(width - rulerAxisSize - vPadding, drawTextPosition, width - rulerAxisSize - rulerWidth - vPadding, drawTextPosition, rulerPaint);
                drawTextPosition += rulerUnitSize;
                drawTextPosition += rulerMargin;
            }
        }

    }

    private void drawText(Canvas canvas) {

        float textX;
        Rect rect = new Rect();
        String text;
        if (direction == TOP) {
            //标尺左边距
            textX = getPaddingLeft() + hPadding;
            for (int i = 0; i <= rulerSize; i++) {
                //水平标尺
                if (i % rulerUnitGroup == 0) {

                    // The baseline sits textMargin above the tip of a major tick. With default
                    // sizes the height is 53, so textY = 53 − 18 − 6 − 5 = 24.
                    float textY = height - rulerAxisSize - vPadding - rulerUnitHeight - 6 - textMargin;
                    text = String.valueOf(i);
                    measureText(textPaint, rect, text);
                    //根据字体长短 调整位置
                    canvas.drawText(text, textX - (rect.width() / 2f), textY, textPaint);
                }
                textX += rulerUnitSize;
                textX += rulerMargin;

            }
        } else {
            //文字旋转逆时针旋转90度
            canvas.rotate(-90);
            // After the −90° rotation, this translation maps canvas (x, y) to view (y, height −
            // x). Labels therefore run upward, and canvas x counts down from the bottom.
            canvas.translate(-height, 0);
            //标尺顶边距
            textX = getPaddingTop() + hPadding;
            // The loop counts down because canvas x grows toward the top. Label i lands at height
            // minus its offset, which lines up with tick i when top and bottom padding are equal.
            for (int i = rulerSize; i >= 0; i--) {
                if (i % rulerUnitGroup == 0) {

                    text = String.valueOf(i);
                    measureText(textPaint, rect, text);

                    float startX = width - rulerAxisSize - vPadding - rulerUnitHeight - 6 - textMargin;
                    canvas.drawText(text, textX - rect.height() / 2f, startX, textPaint);
                }
                textX += rulerUnitSize;
                textX += rulerMargin;

            }
            // Undoes the translation and then the rotation, in reverse order. Without this,
            // drawRuler would paint its ticks in the rotated space.
            canvas.translate(height, 0);
            canvas.rotate(90);
        }


    }

    private void initData(TypedArray a) {

        // Attributes override the field defaults. getDimension returns pixels.
        rulerUnitSize = a.getDimension(R.styleable.RulerView_rulerUnitSize, rulerUnitSize);
        rulerUnitHeight = a.getDimension(R.styleable.RulerView_rulerUnitHeight, rulerUnitHeight);
        rulerUnitGroup = a.getInt(R.styleable.RulerView_rulerUnitGroup, rulerUnitGroup);
        rulerColor = a.getColor(R.styleable.RulerView_rulerColor, rulerColor);
        direction = a.getInteger(R.styleable.RulerView_rulerDirection, direction);


        //标尺刻画
        rulerPaint = new Paint();
        rulerPaint.setStyle(Paint.Style.FILL);
        // Because the stroke width equals rulerUnitSize, each tick is as thick as one unit.
        rulerPaint.setStrokeWidth(rulerUnitSize);
        rulerPaint.setColor(rulerColor);
        rulerPaint.setAntiAlias(true);

        //标尺数字
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(rulerColor);
    }

    /**
     * 测量字
     *
     * @param paint
     * @param rect
     * @param text
     */
    private void measureText(Paint paint, Rect rect, String text) {
        // Fills rect with the tight bounds of the text, which are used to center a label on its
        // tick.
        paint.getTextBounds(text, 0, text.length(), rect);
    }

    /**
     * Pixel distance between adjacent ticks. For example, with the 1080 px case below it returns 5
     * + 21.35 = 26.35.
     */
    public float getRulerRate() {
        return rulerMargin + rulerUnitSize;
    }

    /**
     * Returns the interval count, not a length in pixels.
     */
    public float getRulerSize() {
        return rulerSize;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float tmpRulerSize;
        int tmpRulerPadding;
        if (direction == LEFT) {
            // Repeated here because the setters only invalidate: a new rulerSize or unit size is
            // spread over the last measured length without a new measure pass.
            tmpRulerSize = height - rulerSize * rulerUnitSize - getPaddingTop();
            tmpRulerPadding = getPaddingBottom();
        } else {
            tmpRulerSize = width - rulerSize * rulerUnitSize - getPaddingLeft();
            tmpRulerPadding = getPaddingRight();
        }
        // Example: width 1080, no padding, 40 intervals and unit 5 give (1080 − 200 − 26) / 40 =
        // 21.35. The last tick then lands at 13 + 40 × 26.35 = 1067, exactly hPadding from the
        // right edge. A rulerSize of 0 makes this a float division by zero, which gives Infinity
        // or NaN rather than an exception.
        rulerMargin = (tmpRulerSize - tmpRulerPadding - hPadding * 2) / (rulerSize * 1f);

        // drawText restores the canvas transform before returning, so drawRuler draws unrotated.
        drawText(canvas);
        drawRuler(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        float tmpRulerSize;
        int tmpRulerPadding;
        if (direction == LEFT) {
            // Thickness is text size + margin + tick length + axis + 8, which is 53 px by default.
            // The 8 px covers the 6 px extra on major ticks. The parent's spec for this dimension
            // is ignored.
            width = (int) (textSize + textMargin + rulerUnitHeight + rulerAxisSize + 8);
            // The length is taken from the spec size whatever its mode, so an UNSPECIFIED spec may
            // report 0.
            height = MeasureSpec.getSize(heightMeasureSpec);

            tmpRulerSize = height - rulerSize * rulerUnitSize - getPaddingTop();
            tmpRulerPadding = getPaddingBottom();
        } else {
            height = (int) (textSize + textMargin + rulerUnitHeight + rulerAxisSize + 8);
            width = MeasureSpec.getSize(widthMeasureSpec);
            tmpRulerSize = width - rulerSize * rulerUnitSize - getPaddingLeft();
            tmpRulerPadding = getPaddingRight();
        }
        rulerMargin = (tmpRulerSize - tmpRulerPadding - hPadding * 2) / (rulerSize * 1f);

        // Stores the size in width and height, which onDraw and drawText later read.
        setMeasuredDimension(width, height);
    }

    public void setRulerColor(int rulerColor) {
        this.rulerColor = rulerColor;
        // Both paints are updated, so ticks and labels stay the same color.
        rulerPaint.setColor(rulerColor);
        textPaint.setColor(rulerColor);
        invalidate();
    }

    public void setRulerDirection(int direction) {
        this.direction = direction;
        // Only redraws. The thickness measured for the old direction stays until something
        // requests a new layout.
        invalidate();
    }

    public void setRulerSize(int rulerSize) {
        this.rulerSize = rulerSize;
        invalidate();
    }

    public void setRulerUnitGroup(int rulerUnitGroup) {
        this.rulerUnitGroup = rulerUnitGroup;
        invalidate();
    }

    public void setRulerUnitHeight(int unitHeight) {
        // The value is taken as raw pixels, matching the unit of the attribute.
        this.rulerUnitHeight = unitHeight;
        invalidate();
    }

    public void setRulerUnitSize(int unitSize) {
        this.rulerUnitSize = unitSize;
        invalidate();
    }

}
