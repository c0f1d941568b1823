/*
 * Plain data holder for a printer's type list, ip, port, address and private command, with
 * printerType defaulting to 7.
 */
package com.quanoro.mobile.print.bill.ui.bean;

import java.util.ArrayList;

public class PrinterBarcodeBean {
    public ArrayList<Integer> type = new ArrayList<Integer>(4);
    public String ip;
    public int port;
    public String address;
    public int printerType = 7; // 预设标签七
    public String privateCode = ""; //专用打印指令
}
