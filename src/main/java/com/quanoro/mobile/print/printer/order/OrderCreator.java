/*
 * Contract for turning raw data into byte chunks: set an order type, the data and a config, then
 * call createPrintData; the inherited timing getters come from the order.
 */
package com.quanoro.mobile.print.printer.order;

import com.quanoro.mobile.print.utils.PrintConfig;

import java.util.List;

public interface OrderCreator extends IBluetooth{


    /**
     * 设置打印单类型
     */
    void setPrintOrder(BasePrintOrder printOrder);
    BasePrintOrder getPrintOrder();

    /**
     * 设置打印数据
     */
    void setPrintData(Object rawData);

    void setPrintConfig(PrintConfig config);

    List<List<Byte>> createPrintData();

    /**
     * 打印模式
     */
    int getPrintType();

}
