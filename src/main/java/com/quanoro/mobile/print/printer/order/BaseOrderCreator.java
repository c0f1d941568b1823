/*
 * Shared base for creators: holds the print order that builds the bytes and forwards the Bluetooth
 * timing getters to it, so setPrintOrder must be called before those getters.
 */
package com.quanoro.mobile.print.printer.order;

import com.quanoro.mobile.print.utils.PrintConfig;

import java.util.List;

public abstract class BaseOrderCreator implements OrderCreator {
    protected BasePrintOrder printOrder;

    /**
     * Print mode reported by getPrintType; it stays 1 unless a subclass changes it.
     */
    protected int printType = 1;

    protected List<List<Byte>> printContent;

    @Override
    public BasePrintOrder getPrintOrder() {
        return printOrder;
    }

    @Override
    public abstract void setPrintOrder(BasePrintOrder printOrder);

    @Override
    public abstract void setPrintData(Object rawData);

    @Override
    public abstract void setPrintConfig(PrintConfig config);

    /**
     * Delegates, so the timings come from whichever order type was set.
     */
    @Override
    public int getBleCloseDelayTime() {
        return printOrder.getBleCloseDelayTime();
    }

    @Override
    public int getBleSendTimeSpan() {
        return printOrder.getBleSendTimeSpan();
    }

    @Override
    public int getPrintType() {
        return printType;
    }

    @Override
    public abstract List<List<Byte>> createPrintData();
}
