/*
 * Wraps order-creator output for Bluetooth printing, handing the built chunks to the print order
 * so it can add its extra protocol.
 */
package com.quanoro.mobile.print.printer.order.wrapper;

import com.quanoro.mobile.print.printer.order.BaseOrderCreator;

import java.util.List;

public class BlePrintOrderWrapper extends PrintOrderWrapper {


    public BlePrintOrderWrapper(BaseOrderCreator orderCreator) {
        super(orderCreator);
    }

    @Override
    public List<List<Byte>> createPrintData() {
        List<List<Byte>> data = super.createPrintData();

        // A null result skips the protocol step and is returned unchanged.
        if (data != null) {
            //蓝牙打印需要额外的指令支持
            orderCreator.getPrintOrder().setExtraProtocol(data);
        }

        return data;
    }
}
