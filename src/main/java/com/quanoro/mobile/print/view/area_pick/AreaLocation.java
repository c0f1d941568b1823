/*
 * One item of a picker column: its text, the TextPaint that draws it and its vertical geometry,
 * which adjust shifts as one unit while the column scrolls; getLeftX and onDraw then place and
 * cull it.
 */
package com.quanoro.mobile.print.view.area_pick;

import android.graphics.Canvas;
import android.text.TextPaint;

/**
 * 每一项数据
 */
public class AreaLocation {
    public String data;
    public TextPaint paint;
    /**
     * top and bottom bound the glyph box and are read only for culling in onDraw; rectTop is the
     * top of the item's row slot, which the view compares with the selection band.
     */
    public int top;
    public int bottom;
    public int baseLiney;
    public int rectTop;//矩形区域顶点Y值

    public AreaLocation(String data, TextPaint paint) {
        this.data = data;
        this.paint = paint;
        // The paint passed in is itself changed, so each item needs its own paint, as the view
        // gives it.
        this.paint.setAntiAlias(true);
    }

    /**
     * All four coordinates move by the same delta so the baseline, the culling bounds and the row
     * slot stay aligned; a positive change moves the item down.
     */
    public void adjust(int change) {
        this.top += change;
        this.bottom += change;
        this.baseLiney += change;
        this.rectTop += change;
    }

    public void setPaint(int textSize, int textColor) {
        paint.setTextSize(textSize);
        paint.setColor(textColor);
    }

    /**
     * 获取每一列文字显示的位置（左侧X坐标）
     *
     * @param paddingLeft 左侧间距
     * @param itemWidth   每一列宽度
     * @param colId       第一列为0，第二列为1……索引
     */
    public int getLeftX(int paddingLeft, int itemWidth, int colId) {
        float textWidth = paint.measureText(data);
        // Centres the text in its column: padding 0, column width 120, text width 40 and column 1
        // give 0 + 40 + 120 = 160.
        int offset = paddingLeft + (int) ((itemWidth - textWidth) / 2) + (itemWidth * colId);
        return offset;
    }

    /**
     * @param leftX     左侧X坐标
     * @param minTop    可显示区域的顶部Y值
     * @param maxBottom 可显示区域的底部Y值
     */
    public void onDraw(Canvas canvas, int leftX, int minTop, int maxBottom) {
        if (bottom < minTop || top > maxBottom) {
            //超出显示范围（顶部，底部）不绘制
            return;
        }
        canvas.drawText(data, leftX, baseLiney, paint);
    }

    public void resetData() {

    }
}
