/*
 * A single-line text element that the user selects with a short tap, which shows a red outline,
 * and can then drag around inside its parent; it cannot be resized. onTouch records the raw start
 * point and the view position on ACTION_DOWN and sets drawFrame on a near-stationary release.
 * While selected, it passes events to delDrag, whose moves go to center. center clamps the new
 * bounds inside the parent and notifies the move and drag listeners. setWHFont1 chooses a text
 * size and horizontal stretch.
 */
package com.quanoro.mobile.print.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.quanoro.mobile.print.barcode.v5_1.view.DragListener;
import com.quanoro.mobile.print.barcode.v5_1.view.Draggerable;
import com.quanoro.mobile.print.barcode.v5_1.view.FrameAble;

import me.box.plugin.printing.R;

public class DragScaleTextView extends AppCompatTextView implements View.OnTouchListener, FrameAble, Draggerable {

    private DragListener dragListener;
    protected int lastX;
    protected int lastY;
    private DragScaleImageView.OnMoveListener moveListener;

    /**
     * Zero, so the outline lies on the view's own edge and moves may reach the parent's edges.
     */
    private int offset = 0;

    protected Paint paint = new Paint();

    /**
     * 1 marks the view as selected, which enables dragging and the outline. clearFrame sets it
     * back to 0.
     */
    public int drawFrame = 0;

    public DragScaleTextView(Context context) {
        super(context);
        setOnTouchListener(this);
        initScreenW_H();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawFrame == 1) {
            canvas.drawRect(offset, offset, getWidth() - offset,
                    getHeight() - offset, paint);
        }
    }

    public DragScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        initScreenW_H();
    }

    public DragScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
        initScreenW_H();
    }

    @Override
    public void clearFrame() {
        drawFrame = 0;
        postInvalidate();
    }

    /**
     * There are no resize zones, so every ACTION_MOVE while selected is treated as a move by the
     * delta since the previous raw position.
     */
    protected void delDrag(View view, MotionEvent event, int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (drawFrame == 1 && dragListener != null) {
                    dragListener.onDragStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;
                center(view, dx, dy);
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragListener != null && drawFrame == 1)
                    dragListener.onDragStop(getLeft(), getTop(), getRight(), getBottom());
                break;
        }
    }

    @Override
    public int getFrameableType() {
        // Returns 1, whereas DragScaleImageView returns 2.
        return 1;
    }

    /**
     * Keeps the size and shifts the live bounds by the delta. The left clamp runs after the right
     * one, so for a view wider than its parent the left edge is pinned to 0. With parent width
     * 100, view width 150 and the left edge at 0, dx = −5 first pins left to 0 and right to 150.
     */
    private void center(View view, int dx, int dy) {
        getParent().requestDisallowInterceptTouchEvent(true);

        View pFILL = (View) getParent();

        // 得到容器的大小
        int pWidth = pFILL.getWidth();
        int pHeight = pFILL.getHeight();

        // 得到view未改变的前left,right.top,bottom的值
        int oriLeft = view.getLeft();
        int oriTop = view.getTop();
        int oriRight = view.getRight();
        int oriBottom = view.getBottom();


        int updateLeft = oriLeft + dx;
        int updateTop = oriTop + dy;
        int updateRight = oriRight + dx;
        int updateBottom = oriBottom + dy;

        if (updateRight > pWidth - offset) {
            updateRight = pWidth - offset;
            updateLeft = updateRight - view.getWidth();
        }
        if (updateLeft < offset) {
            updateLeft = offset;
            updateRight = updateLeft + view.getWidth();
        }
        if (updateTop < offset) {
            updateTop = offset;
            updateBottom = updateTop + view.getHeight();
        }
        if (updateBottom > pHeight - offset) {
            updateBottom = pHeight - offset;
            updateTop = updateBottom - view.getHeight();
        }
        // 进行偏移
        view.layout(updateLeft, updateTop, updateRight, updateBottom);
        if (moveListener != null) moveListener.onMove(this, updateLeft, updateTop);
        if (dragListener != null)
            dragListener.onDragging(this, getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    public void onAttach(int w, int h) {

    }

    public void setOnMoveListener(DragScaleImageView.OnMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Draws a red 1.5 px outline when selected and sets a transparent background. Text is limited
     * to one line.
     */
    protected void initScreenW_H() {
        paint.setColor(Color.RED);
        paint.setStrokeWidth(1.5f);
        paint.setStyle(Paint.Style.STROKE);
        setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_text));
        setBackgroundColor(Color.parseColor("#00000000"));
        setInputType(InputType.TYPE_CLASS_TEXT);
        setMaxLines(1);
    }

    /**
     * The view's position at the last ACTION_DOWN. shoulResponseLongClick compares against it.
     */
    private float moveX;
    private float moveY;

    /**
     * Returns false so the view's own touch handling also sees each event. A release under 10 px
     * from the down point on both axes selects the view.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = (int) event.getRawY();
                lastX = (int) event.getRawX();
                moveX = getX();
                moveY = getY();
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                if (isClickable()
                        && Math.abs(event.getRawX() - lastX) < 10
                        && Math.abs(event.getRawY() - lastY) < 10) {
                    drawFrame = 1;
                }
                break;
        }
        if (drawFrame == 1) {
            delDrag(view, event, action);
        }
        invalidate();
        return false;
    }

    /**
     * True only if the position has not changed since the last ACTION_DOWN. This is an exact float
     * comparison, so any move during the gesture makes it false.
     */
    public boolean shoulResponseLongClick() {
        return getX() == moveX && getY() == moveY;
    }

    /**
     * Index 1 doubles the width at the given size, index 2 doubles the size but halves the width,
     * index 3 doubles the size unstretched, and anything else resets to normal. For example, size
     * 12 with index 2 gives text size 24 at horizontal scale 0.5.
     */
    public void setWHFont1(int index, int size) {
        if (index == 1) {
            setTextScaleX((float) 2);
            setTextSize(size);
        } else if (index == 2) {
            setTextScaleX((float) 0.5);
            setTextSize(size * 2);
        } else if (index == 3) {
            setTextScaleX(1f);
            setTextSize(2 * size);
        } else {
            setTextSize(size);
            setTextScaleX(1f);
        }
    }


}
