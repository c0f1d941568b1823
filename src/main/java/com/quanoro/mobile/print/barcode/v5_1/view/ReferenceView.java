/*
 * A FrameLayout that tracks a list of draggable items and, while one item is being dragged, draws
 * guide lines where its edges come within 50 px of another item's edges. addDraggerable registers
 * this view as the item's drag listener. Each onDragging call recomputes the horizontal and
 * vertical guide positions and triggers a redraw, and onDragStop clears both lines. removeView and
 * removeAllViews drop items from the list so it stays in step with the children.
 */
package com.quanoro.mobile.print.barcode.v5_1.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * ===============================
 * DESC:辅助线显示基类
 */

public class ReferenceView extends FrameLayout implements DragListener {

    private Paint referencePaint;
    private boolean drawReference = true;
    /**
     * Guide line color. The paint's alpha of 200 is applied on top of it.
     */
    private int referenceColor;
    /**
     * -1 means no vertical guide is drawn, and referenceY uses -1 the same way for the horizontal
     * guide.
     */
    private int referenceX = -1;
    private int referenceY = -1;
    private int referenceSize;
    /**
     * Snap threshold in pixels. Only distances strictly below it produce a line.
     */
    private int referenceMin;
    /**
     * When true, item centers are also compared, on both axes.
     */
    private boolean showCenterRef = false;

    /**
     * Public and mutable. Items added to it directly skip addDraggerable, so this view is not set
     * as their drag listener.
     */
    public ArrayList<Draggerable> draggerables = new ArrayList<>();


    public ReferenceView(Context context) {
        this(context, null);
    }

    public ReferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void drawHorizontalReference(Canvas canvas) {
        if (referenceY == -1) {
            return;
        }
        // The guide spans the full width at the matched y. drawVerticalReference likewise spans
        // the full height at the matched x.
        canvas.drawLine(0, referenceY, getWidth(), referenceY, referencePaint);
    }

    private void drawVerticalReference(Canvas canvas) {
        if (referenceX == -1) {
            return;
        }
        canvas.drawLine(referenceX, 0, referenceX, getHeight(), referencePaint);
    }

    /**
     * 查找传入目标可移动视图的辅助线
     *
     * @param target
     */
    private void findReferencePosition(Draggerable target) {
        if (!drawReference) {
            return;
        }

        if (draggerables == null) {
            return;
        }

        // Both minimums start at the threshold, so a match must be closer than 50 px. The line
        // positions start as placeholders that are used only if a match is found.
        int minVerticalDistance = referenceMin;
        int minHorizontalDistance = referenceMin;
        int lineVertical = minVerticalDistance;
        int lineHorizontal = minHorizontalDistance;

        // Only the dragged target itself is skipped, compared by identity. All other items are
        // candidates.
        for (Draggerable draggerable : draggerables) {
            if (target == draggerable) {
                continue;
            }
            int dis;
            // Four edge pairings are tried per axis, and the closest wins. The guide is placed on
            // the other item's edge, not the target's. For example, a target left of 120 against
            // another item's right of 100 gives a distance of 20 and x = 100. Because the test is
            // strict, ties keep the pairing found first.
            if ((dis = Math.abs(draggerable.getLeft() - target.getLeft())) < minVerticalDistance) {
                minVerticalDistance = dis;
                lineVertical = draggerable.getLeft();
            }
            if ((dis = Math.abs(draggerable.getLeft() - target.getRight())) < minVerticalDistance) {
                minVerticalDistance = dis;
                lineVertical = draggerable.getLeft();
            }
            if ((dis = Math.abs(draggerable.getRight() - target.getLeft())) < minVerticalDistance) {
                minVerticalDistance = dis;
                lineVertical = draggerable.getRight();
            }
            if ((dis = Math.abs(draggerable.getRight() - target.getRight())) < minVerticalDistance) {
                minVerticalDistance = dis;
                lineVertical = draggerable.getRight();
            }

            if ((dis = Math.abs(draggerable.getTop() - target.getTop())) < minHorizontalDistance) {
                minHorizontalDistance = dis;
                lineHorizontal = draggerable.getTop();
            }
            if ((dis = Math.abs(draggerable.getTop() - target.getBottom())) < minHorizontalDistance) {
                minHorizontalDistance = dis;
                lineHorizontal = draggerable.getTop();
            }
            if ((dis = Math.abs(draggerable.getBottom() - target.getTop())) < minHorizontalDistance) {
                minHorizontalDistance = dis;
                lineHorizontal = draggerable.getBottom();
            }
            if ((dis = Math.abs(draggerable.getBottom() - target.getBottom())) < minHorizontalDistance) {
                minHorizontalDistance = dis;
                lineHorizontal = draggerable.getBottom();
            }
            if (showCenterRef) {

                // Midpoints use integer division. For example, top 10 and bottom 31 give a
                // midpoint of 20.
                if ((dis = Math.abs((draggerable.getBottom() + draggerable.getTop()) / 2 - (target.getBottom() + target.getTop()) / 2)) < minHorizontalDistance) {
                    minHorizontalDistance = dis;
                    lineHorizontal = (draggerable.getBottom() + draggerable.getTop()) / 2;
                }

                if ((dis = Math.abs((draggerable.getRight() + draggerable.getLeft()) / 2 - (target.getRight() + target.getLeft()) / 2)) < minVerticalDistance) {
                    minVerticalDistance = dis;
                    lineVertical = (draggerable.getRight() + draggerable.getLeft()) / 2;
                }

            }

        }

        // If no pairing beat the threshold, -1 hides that line. For example, if the best vertical
        // distance is still 50, referenceX becomes -1.
        referenceX = minVerticalDistance >= referenceMin ? -1 : lineVertical;
        referenceY = minHorizontalDistance < referenceMin ? lineHorizontal : -1;

    }

    private void init() {
        referenceColor = Color.parseColor("#7AAF7B");
        referenceSize = 1;
        // Both the guide stroke width and the snap distance are in pixels.
        referenceMin = 50;

        referencePaint = new Paint();
        referencePaint.setColor(referenceColor);
        referencePaint.setStyle(Paint.Style.FILL);
        referencePaint.setStrokeWidth(referenceSize);
        // Overrides the alpha of the parsed color with 200 out of 255.
        referencePaint.setAlpha(200);
        referencePaint.setAntiAlias(true);
        // ViewGroups skip onDraw by default. Without this call the guide lines would never be
        // painted.
        setWillNotDraw(false);
    }


    /**
     * The item is only listened to, not added as a child. A null item is ignored, and the same
     * item added twice appears twice in the list.
     */
    public void addDraggerable(Draggerable draggerables) {
        if (draggerables == null) {
            return;
        }
        draggerables.setDragListener(this);
        this.draggerables.add(draggerables);
    }


    @Override
    public void onDragStart() {

    }

    @Override
    public void onDragStop(int startX, int startY, int endX, int endY) {
        // Both sentinels are reset so the next draw shows no guides once a drag ends.
        referenceY = -1;
        referenceX = -1;
        postInvalidate();
    }

    @Override
    public void onDragging(Draggerable target, int toStartX, int toStartY, int toEndX, int toEndY) {
        // postInvalidate can be called from any thread and schedules the onDraw that paints the
        // new guides.
        findReferencePosition(target);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Children are drawn after onDraw, so the guide lines appear beneath the child views.
        super.onDraw(canvas);
        drawHorizontalReference(canvas);
        drawVerticalReference(canvas);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        if (draggerables != null) {
            draggerables.clear();
        }
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        if (draggerables != null) {
            if (view instanceof Draggerable) {
                // Only the list entry equal to this view is removed. Other items are left in
                // place.
                draggerables.remove(view);
            }
        }
    }
}
