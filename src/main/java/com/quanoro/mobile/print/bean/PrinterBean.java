/*
 * Keeps one printer's connection settings along with an int state. toPrinterInfo turns it into a
 * PrinterInfo, dropping state, and equals decides which fields identify a printer according to its
 * type.
 */
package com.quanoro.mobile.print.bean;

import android.text.TextUtils;

import com.quanoro.mobile.print.bill.bean.PrinterInfo;

public class PrinterBean {
    /**
     * Defaults to Bluetooth, while PrinterInfo defaults to PC.
     */
    public int type = PrinterInfo.PRINTER_TYPE_BLUETOOTH;
    public int printType = 1;
    public String name;
    public String address;
    //wifi
    public int port;

    public int model;
    public String pesn;
    public String Privter_Codes;

    public int state = 0;

    public PrinterBean(){}

    public PrinterBean(int state){
        this.state = state;
    }

    /**
     * Copies every field, including state, so the copy can be changed without touching the
     * original.
     */
    public PrinterBean(PrinterBean raw) {
        this.type = raw.type;
        this.printType = raw.printType;
        this.name = raw.name;
        this.address = raw.address;
        this.port = raw.port;
        this.pesn = raw.pesn;
        this.model = raw.model;
        this.Privter_Codes = raw.Privter_Codes;
        this.state = raw.state;
    }

    /**
     * The types must match first. After that, two PC printers are always equal, WiFi needs the
     * same address and port, cloud needs the same Privter_Codes, and Bluetooth needs the same
     * address. Any other type, for example 4, is equal on type alone. TextUtils.equals treats two
     * null strings as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof PrinterBean)){
            return false;
        }

        PrinterBean other = (PrinterBean) obj;

        if(other.type != type){
            return false;
        }

        //先判断类型
        if(type == PrinterInfo.PRINTER_TYPE_PC){
            return true;
        }else if(type == PrinterInfo.PRINTER_TYPE_WIFI){
            return TextUtils.equals(address, other.address) && port == other.port;
        }else if(type == PrinterInfo.PRINTER_TYPE_CLOUD){
            return TextUtils.equals(Privter_Codes, other.Privter_Codes);
        }else if(type == PrinterInfo.PRINTER_TYPE_BLUETOOTH){
            return TextUtils.equals(address, other.address);
        }

        //其他的待定

        return true;
    }

    /**
     * Copies every field except state, which PrinterInfo has no place for.
     */
    public PrinterInfo toPrinterInfo(){
        PrinterInfo info = new PrinterInfo();
        info.type = type;
        info.printType = printType;
        info.address = address;
        info.model = model;
        info.pesn = pesn;
        info.port = port;
        info.name = name;
        info.Privter_Codes = Privter_Codes;
        return info;
    }
}
