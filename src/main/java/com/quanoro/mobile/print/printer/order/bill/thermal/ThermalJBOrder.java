/*
 * Uses every ThermalOrder command without change, under its own type.
 */
package com.quanoro.mobile.print.printer.order.bill.thermal;

public class ThermalJBOrder extends ThermalOrder {
}
