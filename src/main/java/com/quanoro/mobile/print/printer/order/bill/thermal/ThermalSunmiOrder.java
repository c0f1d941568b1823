package com.quanoro.mobile.print.printer.order.bill.thermal;

/**
 * 商米打印机模板指令生成类
 */
public class ThermalSunmiOrder extends ThermalDSOrder {
}
