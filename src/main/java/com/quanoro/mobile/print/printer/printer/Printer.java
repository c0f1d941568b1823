/*
 * Shared base for the printer types, holding the target printer, order creator, copy count and
 * copy interval, and building print data for subclasses. Setters return this for chaining;
 * setPrintConfig, setPrintOrder and a non-null setPrintData all need setOrderCreator to have run
 * first. getPrintData builds once on a new thread through the overridable getOrderWrapper and
 * caches the result until setOrderCreator is called again, so later rounds reuse the same chunks.
 */
package com.quanoro.mobile.print.printer.printer;

import android.content.Context;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.bean.PrinterInfo;
import com.quanoro.mobile.print.printer.order.BaseOrderCreator;
import com.quanoro.mobile.print.printer.order.BasePrintOrder;
import com.quanoro.mobile.print.printer.order.wrapper.PrintOrderWrapper;
import com.quanoro.mobile.print.provider.DataCallback;
import com.quanoro.mobile.print.provider.PrintCallback;
import com.quanoro.mobile.print.utils.PrintConfig;

import java.util.List;

public abstract class Printer {

    public static int PRINT_STATE_SUCCESS = 0;//打印成功
    public static int PRINT_STATE_NO_PRINTER = 1;//未绑定打印机
    public static int PRINT_STATE_CONNECT_ERROR = 2;//连接失败
    public static int PRINT_STATE_OTHER_ERROR = 3;//其它错误

    protected PrinterInfo printerInfo;
    protected BaseOrderCreator orderCreator;

    /**
     * Copies still to print; the Bluetooth and Wi-Fi printers decrement it after each round and
     * stop below one.
     */
    int printTimes = 1;//打印次数

    /**
     * Extra seconds added to the 1.8-second base gap between copies.
     */
    float TimeInterval; //多次打印时间间隔

    protected PrintCallback printCallback;

    protected Context context;

    private List<List<Byte>> printData;

    /**
     * Needs the manager's print provider to exist already, since the chain dereferences it.
     */
    protected Printer() {

        printCallback = MPPrintManager.getPrintManager()
                .getPrintProvider()
                .getPrintCallback();
    }

    /**
     * Reports one finished copy, and does nothing when no print callback exists.
     */
    public void finishOnce() {

        if (printCallback == null) return;
        printCallback.onPrintFinishTimes(1);
    }

    public abstract void print(DataCallback dataCallback);

    protected PrintOrderWrapper getOrderWrapper() {

        return new PrintOrderWrapper(orderCreator);
    }

    public void resetPrintTimes() {
        printTimes = 1;
    }

    public Printer setPrintData(Object printData) {

        if (printData == null) return this;

        orderCreator.setPrintData(printData);

        return this;
    }

    public void setOrderCreator(Context context, BaseOrderCreator orderCreator) {

        this.context = context;

        this.orderCreator = orderCreator;

        // Clears the cached build so the next getPrintData uses the new creator.
        printData = null;
    }

    protected BasePrintOrder getPrintOrder() {
        return orderCreator.getPrintOrder();
    }

    public Printer setPrinterInfo(PrinterInfo printerInfo) {

        this.printerInfo = printerInfo;

        return this;
    }

    public Printer setPrintConfig(PrintConfig config) {

        if (config == null) return this;

        this.printTimes = config.printNum;

        this.TimeInterval = config.timeInterval;

        this.orderCreator.setPrintConfig(config);

        return this;
    }

    public Printer setPrintOrder(BasePrintOrder printOrder) {

        this.orderCreator.setPrintOrder(printOrder);

        return this;
    }

    protected void getPrintData(OnPrintDataCreate onPrintDataCreate) {

        new Thread(() -> {

            // Only the first call builds; later calls pass the cached list. A null build result is
            // not cached, so the next call builds again.
            if (printData == null) {
                printData = getOrderWrapper().createPrintData();
            }

            if (onPrintDataCreate != null)
                onPrintDataCreate.onFinish(printData);

        }).start();
    }

    public interface OnPrintDataCreate {
        void onFinish(List<List<Byte>> data);
    }
}
