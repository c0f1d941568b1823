/*
 * Adds a list of images, starting empty, to the base print model, keeping its layout, fixed text
 * and variable blocks.
 */
package com.quanoro.mobile.print.barcode.bean.ymmodel;

import java.util.ArrayList;

/**
 * 佑码打印模型(有图
 */
public class YMBarPrintImageModel extends YMBarPrintModel {
     public ArrayList<YMImgModel> img=new ArrayList<YMImgModel>();
     public YMBarPrintImageModel() {
       super();
     }
 }
