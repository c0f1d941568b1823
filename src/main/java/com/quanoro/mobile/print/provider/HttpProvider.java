/*
 * Network layer supplied by the host. The three print uploads are abstract, while printer checks,
 * descriptions and navigation hooks default to doing nothing. YMCloudPrinter uses cloudPrint for
 * ESC data and cloudYMBarPrint for bar orders, passing a DataCallback for the outcome.
 */
package com.quanoro.mobile.print.provider;

import com.quanoro.mobile.print.bill.bean.JolimarkPrintModel;

import java.util.ArrayList;
import java.util.List;

public abstract class HttpProvider {
    public abstract void pcPrint(String machineCode, float imgLength, String printName, String serial, int printeTimes, List<List<Byte>> allByteList, DataCallback dataCallback);
    public abstract void cloudPrint(JolimarkPrintModel model,DataCallback dataCallback);
    public abstract void cloudYMBarPrint(ArrayList<String> printerNums, int count , String data, DataCallback dataCallback);
    public void checkPrinter(String machineCode, PrinterCheckCallback dataCallback){}
    public void getPrinterDes(DataGetCallback dataCallback){}
    public void goPrinterShop(){}
    public void goPrinterWebDetail(String brand){}
    public void goPrinterBarcodeWays(int branchId,int mode){}

}
