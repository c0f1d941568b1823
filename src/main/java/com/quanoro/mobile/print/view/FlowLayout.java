/*
 * A ViewGroup that places children in rows. onMeasure and onLayout walk the visible children with
 * the same row-break rules, so the rows measured are the rows laid out, and a change to one rule
 * must be made in both. Children must carry MarginLayoutParams, since both passes cast to them;
 * the generate and check overrides guarantee that.
 */
package com.quanoro.mobile.print.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子View从左到右排列，一行放不下时换行。
 * Each child takes its margins into account. A MATCH_PARENT child fills a row of its own.
 * GONE children take no space.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Without a width limit everything stays on one row.
        int maxLine = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0, lineHeight = 0;
        int maxWidth = 0, totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the full width spec, with no width used so far. A
            // MATCH_PARENT child therefore gets the whole width minus padding and its margins.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            boolean fullRow = lp.width == LayoutParams.MATCH_PARENT;
            // A row breaks before a child that overflows it or that wants a full row, but never
            // while the row is still empty. A child wider than maxLine therefore sits alone on its
            // row. Example with maxLine 100 and widths 40, 50, 30 including margins: 40+50=90
            // fits, 90+30 breaks, and the rows are 90 and 30.
            if (lineWidth > 0 && (fullRow || lineWidth + cw > maxLine)) {
                maxWidth = Math.max(maxWidth, lineWidth);
                totalHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += cw;
            lineHeight = Math.max(lineHeight, ch);
            // A full-row child also closes its row right away, so the next child starts a new row.
            if (fullRow) {
                maxWidth = Math.max(maxWidth, lineWidth);
                totalHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
        }
        // The last row is never closed inside the loop, so it is added here. With no visible
        // children, both totals stay 0.
        maxWidth = Math.max(maxWidth, lineWidth);
        totalHeight += lineHeight;

        int width = maxWidth + getPaddingLeft() + getPaddingRight();
        int height = totalHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize takes the spec size under EXACTLY and caps the content size under AT_MOST.
        // The suggested minimum sets a floor on the content size first.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The row width comes from the bounds actually given. Under EXACTLY or AT_MOST this
        // matches the maxLine used in onMeasure, so rows break at the same children.
        int maxLine = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            boolean fullRow = lp.width == LayoutParams.MATCH_PARENT;
            if (x > 0 && (fullRow || x + cw > maxLine)) {
                y += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            // x counts from the left padding and includes earlier children's margins. The child's
            // own margin is added here, and its box is its measured size.
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += cw;
            lineHeight = Math.max(lineHeight, ch);
            if (fullRow) {
                y += lineHeight;
                x = 0;
                lineHeight = 0;
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // MarginLayoutParams is required because both passes cast every child's params to it.
        // Other params are converted by generateLayoutParams below.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
                : new MarginLayoutParams(p);
    }
}
