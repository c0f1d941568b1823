/*
 * Base for Column and Headers with shared row layout flags. Each subclass writes the four booleans
 * into its own Parcel form.
 */
package com.quanoro.mobile.print.bill.bean;

public class RowData {
    public boolean linkBody = false;    //表头/表尾是否对齐至内容 (默认为否)
    public boolean useGrid = false;     //竖表格打印（用于替代上分割线的存在）
    public boolean doubleHW = false;    //二倍(宽高)字体
    public boolean boldText = false;    //粗体打印

    public int textAlign = TextAlign.TEXT_ALIGN_LEFT;

}
