/*
 * One image item at x, y with size w by h, its value v and a color type.
 */
package com.quanoro.mobile.print.barcode.bean.ymmodel;

public class YMImgModel {
    public String v;
    public int type = 0;	  // 0: 黑白, 1: 灰度
    public float x;
    public float y;
    public float w;
    public float h;
}
