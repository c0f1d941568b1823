/*
 * Collects what one order printout needs: title, print time, description, header and footer rows,
 * body data and model name.
 */
package com.quanoro.mobile.print.bill.bean;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.printer.util.DateUtils;

import java.util.HashMap;
import java.util.List;

public class OrderPrintData {

    //标题
    public String title;
    //打印时间
    public String printTime = "打印时间:" + DateUtils.getTime(System.currentTimeMillis());
    //商户信息，可空
    public String description = MPPrintManager.getPrintManager().getPrintProvider().getPrintDescription();
    public List<Headers> headerList;
    public List<Headers> footerList;
    public List<HashMap<String, String>> bodyList;
    public Bodys bodys;
    public String modelName;
}
