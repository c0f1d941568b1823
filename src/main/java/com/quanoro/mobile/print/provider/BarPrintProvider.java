/*
 * Process-wide holder for barcode printing: a lazily created singleton that carries the template
 * provider and the goods list to print, on top of the common PrintProvider state.
 */
package com.quanoro.mobile.print.provider;

import com.quanoro.mobile.print.barcode.bean.BPrintGoodsBean;

import java.util.ArrayList;

/**
 * 构建
 * 用来设置条码打印用的provider
 * 单例
 */

public class BarPrintProvider extends PrintProvider{
    private BarModelProvider modelProvider;
    private static BarPrintProvider barPrintProvider;
    private ArrayList<BPrintGoodsBean> printData;

    /**
     * Not synchronized. The first call creates the instance, and after release the next call
     * creates a fresh one.
     */
    public static BarPrintProvider getProvider(){
        if (barPrintProvider == null){
            barPrintProvider = new BarPrintProvider();
        }
        return barPrintProvider;
    }

    private BarPrintProvider() {
        super();
    }

    public BarModelProvider getModelProvider() {
        return modelProvider;
    }
    public ArrayList<BPrintGoodsBean> getPrintData() {
        return printData;
    }

    public void setModelProvider(BarModelProvider modelProvider) {
        this.modelProvider = modelProvider;
    }

    public void setPrintData(ArrayList<BPrintGoodsBean> printData) {
        this.printData = printData;
    }

    @Override
    public void release(){
        super.release();
        // Clears the list in place, so the list object given to setPrintData is emptied for every
        // other holder too.
        if (printData != null){
            printData.clear();
            printData = null;
        }
        barPrintProvider = null;
    }
}
