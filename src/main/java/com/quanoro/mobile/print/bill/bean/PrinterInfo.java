/*
 * Describes a printer by type code and connection details. The constructors fill in what each kind
 * of connection needs: cloud codes, a Bluetooth address, or a WiFi address and port. equals
 * compares only the fields that identify that type. toPrinterBean gives back a PrinterBean
 * carrying a state value.
 */
package com.quanoro.mobile.print.bill.bean;

import android.text.TextUtils;

import com.quanoro.mobile.print.bean.PrinterBean;

public class PrinterInfo {
    public static final int PRINTER_TYPE_PC = 1;           //PC
    public static final int PRINTER_TYPE_BLUETOOTH = 2;    //蓝牙
    public static final int PRINTER_TYPE_GUN = 4;          //自带
    public static final int PRINTER_TYPE_WIFI = 5;         //wifi&Net
    public static final int PRINTER_TYPE_CLOUD = 6;        //云打印

    /**
     * Defaults to PC, while PrinterBean defaults to Bluetooth.
     */
    public int type = PRINTER_TYPE_PC;
    public int printType = 1;
    public String name;
    public String address;
    public String pesn;
    public String Privter_Codes;
    public int model;

    //wifi
    public int port;

    public PrinterInfo(){}

    ///云
    public PrinterInfo(int type, String code){
        this.type = type;
        this.name = "云打印机";
        this.Privter_Codes = code;
        this.address = "";
    }

    //BT
    public PrinterInfo(int type, String name, String address){
        this.type = type;
        this.name = name;
        this.address = address;
    }

    //WiFi
    public PrinterInfo(String name, String address, int port){
        this.type = PRINTER_TYPE_WIFI;
        this.name = name;
        this.address = address;
        this.port = port;
    }

    /**
     * Same rules as PrinterBean.equals. Types must match, PC printers of one type are always
     * equal, and WiFi, cloud and Bluetooth compare address plus port, codes, and address. Any
     * other type is equal on type alone.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof PrinterInfo)){
            return false;
        }

        PrinterInfo other = (PrinterInfo) obj;

        if(other.type != type){
            return false;
        }

        //先判断类型
        if(type == PRINTER_TYPE_PC){
            return true;
        }else if(type == PRINTER_TYPE_WIFI){
            return TextUtils.equals(address, other.address) && port == other.port;
        }else if(type == PRINTER_TYPE_CLOUD){
            return TextUtils.equals(Privter_Codes, other.Privter_Codes);
        }else if(type == PRINTER_TYPE_BLUETOOTH){
            return TextUtils.equals(address, other.address);
        }

        //其他的待定

        return true;
    }

    /**
     * Gives the bean a state of 0.
     */
    public PrinterBean toPrinterBean(){
        return toPrinterBean(0);

    }

    /**
     * Copies every field, then sets state from the argument, so toPrinterBean(1) gives a bean with
     * state 1.
     */
    public PrinterBean toPrinterBean(int state){
        PrinterBean info = new PrinterBean();
        info.type = type;
        info.printType = printType;
        info.address = address;
        info.model = model;
        info.pesn = pesn;
        info.port = port;
        info.name = name;
        info.Privter_Codes = Privter_Codes;
        info.state = state;
        return info;
    }

}
