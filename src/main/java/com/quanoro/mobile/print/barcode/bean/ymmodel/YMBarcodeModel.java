package com.quanoro.mobile.print.barcode.bean.ymmodel;

public class YMBarcodeModel {
    public String code = "CODE128";
    public float x;
    public float y;
    public float h; // 高度
    /**
     * Larger values widen the bars. v is null until it is set.
     */
    public float w = 1; // 点大小，用于控制条形码的宽度
    public int hri = 2; // readable text 1上 2下
    public String v; // 打印的文本内容
}
