/*
 * Plain holder for one printer model row: image resource, name, description, the connect type the
 * adapter switches on, and the printer type passed to Bluetooth connecting.
 */
package com.quanoro.mobile.print.barcode.v5_1.model;

public class PrinterModelData {
    public int srcImage;
    public String printerName;
    public String printerDes;
    /**
     * These defaults are always overwritten by the only constructor.
     */
    public int type = 2;
    public int printerType = 153;

    public PrinterModelData(int srcImage, String printerName, String printerDes, int type, int printerType) {
        this.srcImage = srcImage;
        this.printerName = printerName;
        this.printerDes = printerDes;
        this.type = type;
        this.printerType = printerType;
    }
}
