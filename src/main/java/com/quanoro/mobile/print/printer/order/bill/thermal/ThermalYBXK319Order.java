package com.quanoro.mobile.print.printer.order.bill.thermal;

/**
 * 优博讯 K319: uses the ThermalYBXOrder commands unchanged.
 */
public class ThermalYBXK319Order extends ThermalYBXOrder {
}
