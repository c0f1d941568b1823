/*
 * Pairs a printer type code with a name shown when choosing a printer.
 */
package com.quanoro.mobile.print.bean;

public class PrinterSelectorBean {
    public int type;
    public String name;

    public PrinterSelectorBean(int type, String name) {
        this.type = type;
        this.name = name;
    }
}
