/*
 * Replaces only the inherited label setup with the page size, print direction 1 and a buffer
 * clear.
 */
package com.quanoro.mobile.print.printer.order.barcode;

import com.quanoro.mobile.print.barcode.bean.BTruthfulnessDict;

public class WoosimBarPrintOrder extends JBBarPrintOrder {
    @Override
    protected void init(BTruthfulnessDict truthfulnessDict) {
        setPageSize(truthfulnessDict);
        addOrder("DIRECTION 1");
        addOrder("CLS");// 清缓存
    }
}
