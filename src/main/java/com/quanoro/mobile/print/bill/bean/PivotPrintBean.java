/*
 * Settings for pivot printing: whether it is on, the sku key to compare, and the column weight.
 */
package com.quanoro.mobile.print.bill.bean;

public class PivotPrintBean {
    public boolean pivot = false;        //是否支持数据透视
    public boolean pivotGroup = false;   //是否支持分点透视
    public String skuKey = "";           //比较的Key字段
    /**
     * Relative width of the pivot column. The default is 1.
     */
    public float weight = 1f;            //打印列比例
    public boolean skuGap = false;
}
