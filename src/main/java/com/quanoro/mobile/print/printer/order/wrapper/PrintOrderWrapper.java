/*
 * Default print-data source that delegates building to the order creator; subclasses override
 * createPrintData to post-process the chunks.
 */
package com.quanoro.mobile.print.printer.order.wrapper;

import com.quanoro.mobile.print.printer.order.BaseOrderCreator;
import com.quanoro.mobile.print.printer.order.PrintDataCreator;

import java.util.List;

public class PrintOrderWrapper implements PrintDataCreator {

    /**
     * Shared with subclasses, which reach the print order through it.
     */
    protected final BaseOrderCreator orderCreator;

    public PrintOrderWrapper(BaseOrderCreator orderCreator) {

        this.orderCreator = orderCreator;
    }

    @Override
    public List<List<Byte>> createPrintData() {
        return orderCreator.createPrintData();
    }
}
