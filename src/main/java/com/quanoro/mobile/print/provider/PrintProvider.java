/*
 * Shared configuration holder for a print job. It carries the HTTP, image, printer, decimal and
 * condition providers, the print callback, the cost field names, a cost permission flag and a
 * description. Callers fill it through the setters before printing and read the same instances
 * back through the getters. release() drops the references once a job is done.
 */
package com.quanoro.mobile.print.provider;

public class PrintProvider {

    protected HttpProvider httpProvider;
    protected ImageProvider imageProvider;
    protected PrinterProvider printerProvider;
    protected PrintCallback printCallback;
    protected DecimalProvider decimalProvider;
    /**
     * Starts as an empty array rather than null, so callers can iterate it before any setter runs;
     * setCostField stores whatever array it is given, null included.
     */
    protected String[] costField = new String[]{};
    /**
     * Defaults to false, so cost data counts as not permitted until setCostPermission(true) is
     * called.
     */
    private boolean costPermission = false;
    protected String printDescription;
    protected ConditionProvider conditionProvider;

    public ConditionProvider getConditionProvider() {
        return conditionProvider;
    }

    public String[] getCostField() {
        return costField;
    }

    public DecimalProvider getDecimalProvider() {
        return decimalProvider;
    }

    public HttpProvider getHttpProvider() {
        return httpProvider;
    }

    public ImageProvider getImageProvider() {
        return imageProvider;
    }

    public PrintCallback getPrintCallback() {
        return printCallback;
    }

    public String getPrintDescription() {
        return printDescription;
    }

    public PrinterProvider getPrinterProvider() {
        return printerProvider;
    }

    public boolean isCostPermission() {
        return costPermission;
    }

    /**
     * Nulls every provider and the callback and resets costField to a new empty array;
     * costPermission and printDescription keep their current values.
     */
    public void release() {
        imageProvider = null;
        printCallback = null;
        httpProvider = null;
        decimalProvider = null;
        costField = new String[]{};
        printerProvider = null;
        conditionProvider = null;
    }

    public void setConditionProvider(ConditionProvider conditionProvider) {
        this.conditionProvider = conditionProvider;
    }

    /**
     * Keeps the caller's array itself, so later changes to its elements are seen through
     * getCostField().
     */
    public void setCostField(String[] costField) {
        this.costField = costField;
    }

    public void setCostPermission(boolean costPermission) {
        this.costPermission = costPermission;
    }

    public void setDecimalProvider(DecimalProvider decimalProvider) {
        this.decimalProvider = decimalProvider;
    }

    public void setHttpProvider(HttpProvider httpProvider) {
        this.httpProvider = httpProvider;
    }

    public void setImageProvider(ImageProvider imageProvider) {
        this.imageProvider = imageProvider;
    }

    public void setPrintCallback(PrintCallback printCallback) {
        this.printCallback = printCallback;
    }

    public void setPrintDescription(String printDescription) {
        this.printDescription = printDescription;
    }

    public void setPrinterProvider(PrinterProvider printerProvider) {
        this.printerProvider = printerProvider;
    }
}
