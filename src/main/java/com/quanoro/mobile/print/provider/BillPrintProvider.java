/*
 * Process-wide holder for bill printing: a lazily created singleton holding the host's template,
 * SKU, sum and attribute providers, plus the data being printed and its weights. It also holds
 * output options: batch mode, preview mode, trailing blank lines and a cache path. Callers fill it
 * through setters before printing and read it back through getters. release drops the references
 * and the singleton, so the next getProvider starts from the field defaults.
 */
package com.quanoro.mobile.print.provider;

import com.quanoro.mobile.print.bill.ui.bean.PrintData;

import java.util.HashMap;

public class BillPrintProvider extends PrintProvider {
    private BillModelProvider modelProvider;
    private SkuProvider skuProvider;
    private BillSumProvider sumProvider;
    private PrintData printObject;
    private HashMap<String, Double> weightMap;
    private static BillPrintProvider billPrintProvider;
    private BillAttrProvider billAttrProvider;
    private BillModelField modelField;
    /**
     * Defaults to 4 until setEndBlankLines changes it.
     */
    private int endBlankLines = 4;

    /**
     * 是否批量打印
     * 默认为false 不批量打印
     */
    private boolean batchPrint = false;

    /**
     * 是否无预览打印
     * 默认为false 预览打印
     */
    private boolean printWithoutPreview = false;

    /**
     * Not synchronized. After release the static reference is null, so the next call builds a new
     * instance with the field defaults.
     */
    public static BillPrintProvider getProvider() {
        if (billPrintProvider == null) {
            billPrintProvider = new BillPrintProvider();
        }
        return billPrintProvider;
    }

    private BillPrintProvider() {
        super();
    }

    public BillModelProvider getModelProvider() {
        return modelProvider;
    }

    public SkuProvider getSkuProvider() {
        return skuProvider;
    }

    public PrintData getPrintObject() {
        return printObject;
    }

    public HashMap<String, Double> getWeightMap() {
        return weightMap;
    }

    public void setModelProvider(BillModelProvider modelProvider) {
        this.modelProvider = modelProvider;
    }

    public void setSkuProvider(SkuProvider skuProvider) {
        this.skuProvider = skuProvider;
    }

    public void setWeightMap(HashMap<String, Double> weightMap) {
        this.weightMap = weightMap;
    }

    public void setPrintObject(PrintData printObject) {
        this.printObject = printObject;
    }

    public BillAttrProvider getBillAttrProvider() {
        return billAttrProvider;
    }

    public void setBillAttrProvider(BillAttrProvider billAttrProvider) {
        this.billAttrProvider = billAttrProvider;
    }

    public void setSumProvider(BillSumProvider sumProvider) {
        this.sumProvider = sumProvider;
    }

    public BillSumProvider getSumProvider() {
        return sumProvider;
    }

    public BillModelField getModelField() {
        return modelField;
    }

    public void setModelField(BillModelField modelField) {
        this.modelField = modelField;
    }

    public boolean isBatchPrint() {
        return batchPrint;
    }

    public void setBatchPrint(boolean batchPrint) {
        this.batchPrint = batchPrint;
    }

    public boolean isPrintWithoutPreview() {
        return printWithoutPreview;
    }

    public void setPrintWithoutPreview(boolean printWithoutPreview) {
        this.printWithoutPreview = printWithoutPreview;
    }

    public int getEndBlankLines() {
        return endBlankLines;
    }

    public void setEndBlankLines(int endBlankLines) {
        this.endBlankLines = endBlankLines;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    private String cachePath = "";

    public String getCachePath(){
        return cachePath;
    }

    /**
     * Only the listed references are nulled. billAttrProvider, the two flags, endBlankLines and
     * cachePath keep their values on this instance, but a new instance from getProvider starts
     * with defaults.
     */
    @Override
    public void release() {
        super.release();
        modelProvider = null;
        skuProvider = null;
        printObject = null;
        weightMap = null;
        billPrintProvider = null;
        sumProvider = null;
        modelField = null;
    }
}
