package com.quanoro.mobile.print.barcode.bean.ymmodel;

import java.util.ArrayList;

public class YMBarPrintModel {
    public float width = 40; // 内容宽度开始值
    public float high = 30; //内容高度开始值
    public float left = 3; //左侧偏移位置
    public float top = 6; //顶部间距
    public int reverse = 0;  //0不支持反转 1支持反转
    public int paperinterval = 2;  //定位 0:无，1:凹凸， 2:定位孔
    /**
     * Both lists start empty, not null. content holds the fixed part and varData the per-item
     * parts.
     */
    public ArrayList<YMDataModel> content = new ArrayList<YMDataModel>();  //固定数据
    public ArrayList<YMVarDataModel> varData = new ArrayList<YMVarDataModel>();
}
