/*
 * A variable block made of text items and barcodes, both lists starting empty, with a print count
 * defaulting to 1.
 */
package com.quanoro.mobile.print.barcode.bean.ymmodel;

import java.util.ArrayList;

public class YMVarDataModel {
    public ArrayList<YMDataModel> content = new ArrayList<YMDataModel>();  //文本block
    public ArrayList<YMBarcodeModel> barcode = new ArrayList<>();  //条形码block;
    public int num = 1;   // 打印数量  1,2,3
}
