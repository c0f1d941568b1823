/*
 * A framed image element inside a parent view that the user selects with a short tap and then
 * drags, either to move it or to stretch it by an edge or corner handle. onTouch stores the start
 * bounds and picks a touch zone on ACTION_DOWN, and marks the view selected on a near-stationary
 * release. While selected, it passes every event to delDrag. delDrag grows the stored bounds
 * through left/right/top/bottom, or moves the whole view through center, then lays the view out
 * again and notifies OnMoveListener and DragListener. Resizing keeps edges clamped against the
 * parent and the content at least 80 px in each axis, and horizontal resizing only happens in
 * bitmap mode. An optional caption reserves extra bottom padding and is drawn under the image.
 */
package com.quanoro.mobile.print.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.quanoro.mobile.print.barcode.v5_1.view.DragListener;
import com.quanoro.mobile.print.barcode.v5_1.view.Draggerable;
import com.quanoro.mobile.print.barcode.v5_1.view.FrameAble;
import com.quanoro.mobile.print.utils.UIHelper;

public class DragScaleImageView extends AppCompatImageView implements View.OnTouchListener, FrameAble, Draggerable {


    /**
     * Raw screen coordinates of the previous touch event. Each ACTION_MOVE measures its delta from
     * these and then overwrites them, so each step's delta is only the movement since the last
     * event.
     */
    protected int lastX;
    protected int lastY;
    private OnMoveListener moveListener;
    /**
     * onMove receives the new left/top in parent coordinates, and onScale receives the view's
     * width and height after a resize.
     */
    public interface OnMoveListener {
        void onMove(View view, float x, float y);

        void onScale(View view, float width, float height);
    }

    public void setMoveListener(OnMoveListener moveListener) {
        this.moveListener = moveListener;
    }
    /**
     * Zone codes returned by getDirection and stored in dragDirection. Each names the edge whose
     * stored bound moves.
     */
    private final int TOP = 21;
    private final int LEFT = 22;
    private final int BOTTOM = 23;
    private final int RIGHT = 24;

    private final int LEFT_TOP = 17;
    private final int RIGHT_TOP = 18;
    private final int LEFT_BOTTOM = 19;
    private final int RIGHT_BOTTOM = 20;
    /**
     * CENTER means the whole view is moved rather than resized.
     */
    private final int CENTER = 25;


    /**
     * Side length of the handle squares drawn in onDraw, and the margin that moves and resizes
     * keep from the parent's edges.
     */
    private int offset = 10;

    /*
     *  0 代表off
     */
    private int dragDirection;


    /**
     *  以上边是左上角为坐标点，向右向下延伸出去的
     */
    private int oriLeft;
    /**
     * oriLeft, oriRight, oriTop and oriBottom are copied from the live bounds on ACTION_DOWN and
     * then accumulate deltas across ACTION_MOVE events. Only edge resizing uses them, because
     * center reads the live bounds instead.
     */
    private int oriRight;
    private int oriTop;
    private int oriBottom;

    /**
     * paint draws the red selection outline. paint1 draws the handles and is switched between
     * white fill and black stroke during each onDraw.
     */
    protected Paint paint = new Paint();
    protected Paint paint1 = new Paint();

    /**
     * 1 means selected. Only then does onTouch forward events to delDrag and onDraw paint the
     * frame. clearFrame sets it back to 0.
     */
    public int drawFrame = 0;

    /**
     * When false, left and right return early and only the top and bottom handles are drawn, so
     * the user can still move the view and stretch it vertically, but not resize it horizontally.
     */
    private boolean bitmapMode = true;


    public DragScaleImageView(Context context) {
        super(context);
        this.setOnTouchListener(this);
        initScreenW_H();
    }

    public DragScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(this);
        initScreenW_H();
    }

    public DragScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnTouchListener(this);
        initScreenW_H();
    }

    @Override
    public void clearFrame() {
        drawFrame = 0;
        postInvalidate();
    }

    /**
     * Called from onTouch only while drawFrame is 1. That includes the ACTION_UP of the selecting
     * tap itself, so onDragStop also fires for that tap.
     */
    protected void delDrag(View view, MotionEvent event, int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (drawFrame == 1 && dragListener != null) {
                    dragListener.onDragStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Incremental delta since the previous event, taken in raw screen pixels.
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;
                // A corner zone applies both of its edges. A dragDirection of 0 matches no case,
                // so ACTION_MOVE events after an up or cancel change nothing.
                switch (dragDirection) {
                    case LEFT:
                        left(dx);
                        break;
                    case RIGHT:
                        right(dx);
                        break;
                    case BOTTOM:
                        bottom(dy);
                        break;
                    case TOP:
                        top(dy);
                        break;
                    case LEFT_BOTTOM:
                        left(dx);
                        bottom(dy);
                        break;
                    case RIGHT_BOTTOM:
                        right(dx);
                        bottom(dy);
                        break;
                    case LEFT_TOP:
                        left(dx);
                        top(dy);
                        break;
                    case RIGHT_TOP:
                        right(dx);
                        top(dy);
                        break;
                    case CENTER:
                        center(view, dx, dy);
                        break;
                }
                // center 已自行布局，其它方向按新的边界重新布局
                if (dragDirection != CENTER) {
                    view.layout(oriLeft, oriTop, oriRight, oriBottom);
                    // A vertical resize re-applies the caption padding and schedules a redraw.
                    if (dragDirection == TOP || dragDirection == BOTTOM) {
                        handleBottomText();
                    }
                    if (moveListener != null) {
                        // view.layout has already applied the new bounds, so getWidth and
                        // getHeight report the resized size.
                        moveListener.onMove(this, oriLeft, oriTop);
                        moveListener.onScale(DragScaleImageView.this, getWidth(), getHeight());
                    }

                }
                // Updated after handling, so the next delta starts from this event.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragListener != null && drawFrame == 1)
                    dragListener.onDragStop(getLeft(), getTop(), getRight(), getBottom());
                // Clears the zone so that any events arriving before the next ACTION_DOWN cannot
                // resize the view.
                dragDirection = 0;
                break;
        }
    }


    /**
     * x and y are in the view's own coordinates. Each edge owns a band 40 px wide, which is wider
     * than the drawn handle, and corners are tested first so they win where two bands overlap. In
     * a 200×100 view, (190, 5) has 200−190 = 10 < 40 and y < 40, giving RIGHT_TOP, while (100, 50)
     * lies in no band and gives CENTER.
     */
    protected int getDirection(View view, int x, int y) {
        int left = view.getLeft();
        int right = view.getRight();
        int bottom = view.getBottom();
        int top = view.getTop();
        if (x < 40 && y < 40) {
            return LEFT_TOP;
        }
        if (y < 40 && right - left - x < 40) {
            return RIGHT_TOP;
        }
        if (x < 40 && bottom - top - y < 40) {
            return LEFT_BOTTOM;
        }
        if (right - left - x < 40 && bottom - top - y < 40) {
            return RIGHT_BOTTOM;
        }
        if (x < 40) {
            return LEFT;
        }
        if (y < 40) {
            return TOP;
        }
        if (right - left - x < 40) {
            return RIGHT;
        }
        if (bottom - top - y < 40) {
            return BOTTOM;
        }
        return CENTER;
    }

    /**
     * Returns 2, whereas DragScaleTextView returns 1.
     */
    @Override
    public int getFrameableType() {
        return 2;
    }

    /**
     * 向下拉伸，不超出父容器且内容高度不小于80
     */
    private void bottom(int dy) {
        // Stops the parent from intercepting the rest of the gesture. The minimum-size check runs
        // after the parent clamp, so it wins. With offset 10 and oriTop 50, dragging oriBottom to
        // 120 gives 120−50−20 = 50 < 80, so oriBottom becomes 150.
        getParent().requestDisallowInterceptTouchEvent(true);
        View view = (View) getParent();
        int height = view.getHeight();
        oriBottom += dy;
        if (oriBottom > height - offset) {
            oriBottom = height - offset;
        }
        if (oriBottom - oriTop - offset * 2 < 80) {
            oriBottom = oriTop + 80 + (offset * 2);
        }
    }

    /**
     * Mirrors bottom, with a floor of offset against the parent top. With oriBottom 200, pulling
     * oriTop to 150 gives 200−150−20 = 30 < 80, so oriTop is pushed back to 90.
     */
    private void top(int dy) {
        getParent().requestDisallowInterceptTouchEvent(true);
        oriTop += dy;
        if (oriTop < offset) {
            oriTop = offset;
        }
        if (oriBottom - oriTop - offset * 2 < 80) {
            oriTop = oriBottom - offset * 2 - 80;
        }
    }

    /**
     * Grows the right bound, capped at the parent width minus offset and then raised to the 80 px
     * minimum content width.
     */
    private void right(int dx) {
        if (!bitmapMode) return;
        getParent().requestDisallowInterceptTouchEvent(true);
        View view = (View) getParent();
        int width = view.getWidth();
        oriRight += dx;
        if (oriRight > width - offset) {
            oriRight = width - offset;
        }
        if (oriRight - oriLeft - offset * 2 < 80) {
            oriRight = oriLeft + offset * 2 + 80;
        }
    }

    /**
     * Moves the left bound, floored at offset, then moves it back left if the content would be
     * narrower than 80 px.
     */
    private void left(int dx) {
        if (!bitmapMode) return;
        getParent().requestDisallowInterceptTouchEvent(true);
        oriLeft += dx;
        if (oriLeft < offset) {
            oriLeft = offset;
        }
        if (oriRight - oriLeft - offset * 2 < 80) {
            oriLeft = oriRight - offset * 2 - 80;
        }
    }

    /**
     * Shifts all four live bounds by the same delta, so the size is kept, then clamps against the
     * parent. The right clamp runs after the left one, so it wins for a view wider than the
     * parent. With parent width 300, left 250, width 40 and dx 20, the right edge would be 310 >
     * 290, so it becomes 290 and the left edge 250.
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

        if (updateLeft < offset) {
            updateLeft = offset;
            updateRight = updateLeft + view.getWidth();
        }
        if (updateRight > pWidth - offset) {
            updateRight = pWidth - offset;
            updateLeft = updateRight - view.getWidth();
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
        // The view has already been laid out, so getLeft and the other getters passed to
        // onDragging return the new position.
        if (moveListener != null) moveListener.onMove(this, updateLeft, updateTop);
        if (dragListener != null)
            dragListener.onDragging(this, getLeft(), getTop(), getRight(), getBottom());
    }


    /**
     * A null text becomes an empty string. textSize is treated as dp and converted when the
     * caption is measured.
     */
    public void initBottomData(String text, int textSize) {

        bottomText = text == null ? "" : text;
        this.textSize = textSize;
        textPaint.setColor(Color.BLACK);
        handleBottomText();
    }

    /**
     * Bounds of the caption as last measured by handleBottomText. onDraw reads them to centre and
     * place the text.
     */
    Rect rect = new Rect();

    /**
     * An empty caption leaves the padding unchanged. Otherwise the bottom padding becomes offset +
     * 2 + text height + 4, so with offset 10 and a 30 px text the bottom padding is 46.
     */
    private void handleBottomText() {
        if (TextUtils.isEmpty(bottomText)) {
            return;
        }
        textPaint.setTextSize(UIHelper.dip2px(getContext(), textSize));
        textPaint.getTextBounds(bottomText, 0, bottomText.length(), rect);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), offset + 2 + rect.height() + 4);
        postInvalidate();
    }

    @Override
    public void onAttach(int w, int h) {

    }

    private String bottomText;
    private int textSize;
    private Paint textPaint = new Paint();

    /**
     * Stores the text only. textSize, rect and the padding are left as they were.
     */
    public void initBottomData(String text) {
        bottomText = text == null ? "" : text;

    }

    public String getBottomText() {
        return bottomText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //加个文字
        if (!TextUtils.isEmpty(bottomText)) {
            // The caption is centred using rect from the last handleBottomText call. Its lowest
            // pixel sits offset+2 px above the bottom edge, inside the reserved padding.
            canvas.drawText(bottomText,
                    (getWidth() - rect.width()) / 2f,
                    getHeight() - offset - 2 - rect.bottom,
                    textPaint);
        }

        // The outline is inset by about half of offset, so it runs through the middle of the
        // handle squares.
        if (drawFrame == 1) {

            canvas.drawRect((offset + 1) / 2f, (offset + 1) / 2f,
                    getWidth() - offset / 2f
                    , getHeight() - offset / 2f, paint);

            // First pass: white-filled handle squares. The second pass at the stroke settings
            // below outlines the same squares in black, which leaves paint1 as black stroke after
            // each draw.
            paint1.setStyle(Paint.Style.FILL);
            paint1.setColor(Color.WHITE);

            // Corner and side handles are drawn only in bitmap mode. The top and bottom handles
            // below are always drawn, matching the resizes that remain possible.
            if (bitmapMode) {
                //左上
                canvas.drawRect(1f, 1f, offset, offset,
                        paint1);
                //右上
                canvas.drawRect(getWidth() - offset, 1f, getWidth() - 1, offset,
                        paint1);
                //左下
                canvas.drawRect(1f, getHeight() - offset, offset,
                        getHeight() - 1, paint1);
                //右下
                canvas.drawRect(getWidth() - offset, getHeight()
                        - offset, getWidth() - 1, getHeight() - 1,
                        paint1);
                //左
                canvas.drawRect(1f, (getHeight() - offset) / 2f,
                        offset, (getHeight() + offset) / 2f, paint1);
                //右
                canvas.drawRect(getWidth() - offset,
                        (getHeight() - offset) / 2f, getWidth() - 1,
                        (getHeight() + offset) / 2f, paint1);
            }
            //上
            canvas.drawRect((getWidth() - offset) / 2f, 1f,
                    (getWidth() + offset) / 2f, offset, paint1);

            //下
            canvas.drawRect((getWidth() - offset) / 2f,
                    getHeight() - offset,
                    (getWidth() + offset)
                            / 2f, getHeight() - 1, paint1);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setColor(Color.BLACK);
            // 给各控制点描边
            if (bitmapMode) {
                //左上
                canvas.drawRect(1f, 1f, offset, offset,
                        paint1);
                //----右上----
                canvas.drawRect(getWidth() - offset, 1f, getWidth() - 1, offset,
                        paint1);
                //----左下----
                canvas.drawRect(1f, getHeight() - offset, offset,
                        getHeight() - 1, paint1);
                //----右下----
                canvas.drawRect(getWidth() - offset, getHeight()
                                - offset,
                        getWidth() - 1, getHeight() - 1, paint1);
                //左
                canvas.drawRect(1f, (getHeight() - offset) / 2f,
                        offset, (getHeight() + offset) / 2f, paint1);
                //右
                canvas.drawRect(getWidth() - offset,
                        (getHeight() - offset) / 2f, getWidth() - 1,
                        (getHeight() + offset) / 2f, paint1);
            }
            //上 ----
            canvas.drawRect((getWidth() - offset) / 2f, 1f,
                    (getWidth() + offset) / 2f, offset, paint1);

            //下 ----
            canvas.drawRect((getWidth() - offset) / 2f,
                    getHeight() - offset,
                    (getWidth() + offset)
                            / 2f, getHeight() - 1, paint1);

        }
    }

    private DragListener dragListener;

    @Override
    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Sets up the paints and an inset padding of offset + 2 on every side so the image sits inside
     * the handles. A caption later replaces the bottom value. FIT_XY stretches the image to
     * whatever bounds resizing produces.
     */
    protected void initScreenW_H() {
        paint.setColor(Color.RED);
        paint.setStrokeWidth(1.5f);

        paint.setStyle(Paint.Style.STROKE);
        paint1.setColor(Color.BLACK);
        paint1.setStrokeWidth(1f);
        paint1.setStyle(Paint.Style.STROKE);
        this.setPadding(offset + 2, offset + 2, offset + 2, offset + 2);
        setBackgroundColor(Color.parseColor("#00000000"));
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * A release counts as a tap when it lies under 10 px from the ACTION_DOWN point on both axes.
     * The tap sets drawFrame before delDrag runs, so dragging begins on the next ACTION_DOWN.
     * Returning false leaves the event to the view's own touch handling as well.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                oriLeft = view.getLeft();
                oriRight = view.getRight();
                oriTop = view.getTop();
                oriBottom = view.getBottom();
                lastY = (int) event.getRawY();
                lastX = (int) event.getRawX();
                dragDirection = getDirection(view, (int) event.getX(),
                        (int) event.getY());
                break;

            case MotionEvent.ACTION_UP:
                if (isClickable()
                        && Math.abs(event.getRawX() - lastX) < 10
                        && Math.abs(event.getRawY() - lastY) < 10) {
                    drawFrame = 1;
                }
                break;
        }
        // delDrag runs only for a selected view. Touches on an unselected view only record their
        // start state.
        if (drawFrame == 1) {
            delDrag(view, event, action);
        }
        this.invalidate();
        return false;
    }

    public boolean isBitmapMode() {
        return bitmapMode;
    }

    /**
     * Redraws so that the set of visible handles follows the new mode.
     */
    public void setBitmapMode(boolean bitmapMode) {
        this.bitmapMode = bitmapMode;
        postInvalidate();
    }


}
