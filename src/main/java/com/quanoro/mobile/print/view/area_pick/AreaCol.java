/*
 * Holds one picker column's identifier and the title drawn in the header strip above it.
 */
package com.quanoro.mobile.print.view.area_pick;

/**
 * 城市选择的每一列
 */
public class AreaCol {
    public int colId;
    public String colTitle;

    public AreaCol(int colId, String colTitle) {
        this.colId = colId;
        this.colTitle = colTitle;
    }
}
