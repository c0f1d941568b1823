/*
 * Plain holder for a printer's type, model, QR type, address, port and PESN.
 */
package com.quanoro.mobile.print.bill.bean;

public class PCPrintBean {

    public int Type;
    public int Model;
    public String QRType;
    public String Addr;
    public String Port;
    public String PESN;
}
