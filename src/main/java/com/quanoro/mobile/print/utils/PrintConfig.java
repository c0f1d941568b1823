package com.quanoro.mobile.print.utils;

/**
 * Print settings. Every field is public and starts at the default shown, so a new instance is a
 * ready baseline.
 */
public class PrintConfig {

    public int width = 32;//打印机打印字体的宽度
    public int type = 1;//模板类型
    public int lineSpace = 9;//行间距
    public int font = -1;//自定义打印机字体大小
    public int pageSize = 1;//打印纸张规格
    public int printNum = 1;//打印份数
    public String separateLine = "-";//分隔线样式
    public boolean boldText = false;//字体是否加粗
    public float timeInterval = 5f;//执行命令间隔
    public boolean showTechnicalSupport = false;//是否显示技术支持
    public boolean addHeaderPerPage = false;//是否每页都打印头部
    public boolean addBodyTitlePerPage = false;//是否每页都打印表头
    public int fixedBodyRows = 0;//固定打印行数
    public int emptyBodyRows = 0;//空余行数
    public boolean showPrintTime = true;//显示打印时间
    public int pageNumberStyle = 0;//页码显示样式
    public boolean printAllSku = true;//包裹逐件打印
    public int gridHeight = 0;
}
