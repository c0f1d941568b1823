package com.quanoro.mobile.print.barcode.bean.ymmodel;

/**
 * 佑码打印模型(无图
 */
public class YMBarPrintNoImageModel extends YMBarPrintModel{
}
