/*
 * Report-printing variant of PrintProvider, reached through a lazily created static instance. On
 * top of the inherited providers it holds the report's PrintData, a model provider, a search map,
 * a header model item provider, its own description and a show-total flag. Callers fetch the
 * instance with getProvider(), set what the report needs, and call release() afterwards.
 */
package com.quanoro.mobile.print.provider;

import com.quanoro.mobile.print.bill.ui.bean.PrintData;

import java.util.HashMap;

public class ReportPrintProvider extends PrintProvider {
    private static ReportPrintProvider reportPrintProvider;
    private PrintData printData;

    private ModelProvider modelProvider;
    private HashMap<String, Object> searchMap;

    private HeaderModelItemProvider headerModelItemProvider;

    /**
     * Hides the inherited printDescription: the overridden getter and setter use this field, so
     * the parent's protected field stays untouched.
     */
    private String printDescription;

    /**
     * Totals are shown unless setShowTotal(false) is called.
     */
    private boolean showTotal = true;

    private ReportPrintProvider() {
    }

    public static ReportPrintProvider getProvider() {
        // Created on first use and reused afterwards, until release() clears it.
        if (reportPrintProvider == null)
            reportPrintProvider = new ReportPrintProvider();
        return reportPrintProvider;
    }

    public HeaderModelItemProvider getHeaderModelItemProvider() {
        return headerModelItemProvider;
    }

    public ModelProvider getModelProvider() {
        return modelProvider;
    }

    public PrintData getPrintData() {
        return printData;
    }

    @Override
    public String getPrintDescription() {
        return printDescription;
    }

    public HashMap<String, Object> getSearchMap() {
        return searchMap;
    }

    public boolean isShowTotal() {
        return showTotal;
    }

    @Override
    public void release() {
        super.release();
        printData = null;
        modelProvider = null;
        // Clearing the static reference makes the next getProvider() build a fresh instance;
        // searchMap, headerModelItemProvider, printDescription and showTotal stay on the dropped
        // object.
        reportPrintProvider = null;
    }

    public void setHeaderModelItemProvider(HeaderModelItemProvider headerModelItemProvider) {
        this.headerModelItemProvider = headerModelItemProvider;
    }

    public void setModelProvider(ModelProvider modelProvider) {
        this.modelProvider = modelProvider;
    }

    public void setPrintData(PrintData printData) {
        this.printData = printData;
    }

    @Override
    public void setPrintDescription(String printDescription) {
        this.printDescription = printDescription;
    }

    public void setSearchMap(HashMap<String, Object> searchMap) {
        this.searchMap = searchMap;
    }

    public void setShowTotal(boolean showTotal) {
        this.showTotal = showTotal;
    }
}
