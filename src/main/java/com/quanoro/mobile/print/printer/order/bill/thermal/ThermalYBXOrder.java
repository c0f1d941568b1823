package com.quanoro.mobile.print.printer.order.bill.thermal;

/**
 * 优博讯 D6120: uses the ThermalDSOrder commands unchanged, like its label twin MHT.
 */
public class ThermalYBXOrder extends ThermalDSOrder {
}
