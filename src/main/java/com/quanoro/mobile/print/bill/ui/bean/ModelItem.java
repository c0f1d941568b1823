package com.quanoro.mobile.print.bill.ui.bean;

import com.quanoro.mobile.print.bill.bean.TextAlign;

import java.util.HashMap;

/**
 * Template line settings. Int fields default to 0 and Text, Fields and WeightDict start null,
 * while the sku strings start empty.
 */
public class ModelItem {
    //文本对齐
    public int Align = 0;
    public int Content = 0;
    //按行打印
    public int DoubleHW = 0;
    //数据来源
    public int Source = 0;
    //隐藏行
    public int LineType = 0;
    //截字符串
    public int Truncate;
    //展示行数
    public int grid;
    //显示明细拆行
    public int breakdown;
    //规格显示
    public String skudisplay = "";
    //纵向规格
    public String skupivot = "";
    //拆行SKU属性标记
    public String pivotskukey = "";
    //绑定的SKU属性标记
    public String attrs = "";
    //打印内容
    public String Text;
    //打印字段
    public String Fields;
    //粗体
    public int bold;
    //是否关联单体
    public int linkedbody = 0;
    //权重
    public HashMap<String, Float> WeightDict;
    //是否智能布局 0 关闭 1 开启
    public int autoweight = 0;
    //文本行的对齐方式，默认左对齐
    public int textAlign = TextAlign.TEXT_ALIGN_LEFT;
}
