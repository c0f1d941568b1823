/*
 * Uses every ThermalDSOrder command without change, under its own type.
 */
package com.quanoro.mobile.print.printer.order.bill.thermal;

public class ThermalMHTOrder extends ThermalDSOrder {
}
