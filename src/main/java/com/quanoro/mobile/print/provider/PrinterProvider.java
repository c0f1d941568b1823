/*
 * Abstract store that subclasses implement to load and persist the list of PrinterBean entries.
 */
package com.quanoro.mobile.print.provider;

import com.quanoro.mobile.print.bean.PrinterBean;

import java.util.ArrayList;

public abstract class PrinterProvider {

    public abstract ArrayList<PrinterBean> getPrinterInfo();

    public abstract void savePrinterInfo(ArrayList<PrinterBean> printerInfo);


}
