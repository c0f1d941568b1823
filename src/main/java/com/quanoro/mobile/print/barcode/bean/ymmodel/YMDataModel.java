/*
 * One text item at x, y with text v, and its font size and weight given as strings such as "24px"
 * and "bold".
 */
package com.quanoro.mobile.print.barcode.bean.ymmodel;

public class YMDataModel {
    public float x;
    public float y;
    public String font_size = "24px";  //24px  15px
    public String font_weight = "normal";  // normal  bold
    public String v;
}
