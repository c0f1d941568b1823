/*
 * Timing values a Bluetooth print job reads: the close delay and the gap between sends.
 */
package com.quanoro.mobile.print.printer.order;

public interface IBluetooth {

    /**
     * 蓝牙打印关闭延时
     */
    int getBleCloseDelayTime();

    /**
     * 蓝牙打印间隔时间
     */
    int getBleSendTimeSpan();
}
