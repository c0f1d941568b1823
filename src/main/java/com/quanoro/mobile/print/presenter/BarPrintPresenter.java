/*
 * Prints barcode data on several printers one at a time, using a Handler to drain two queues:
 * Bluetooth printers on message 0 and all other printers on message 1. setData must run first. It
 * loads the printer list, the row maps, the print data and the Bluetooth list. print() takes the
 * Bluetooth entries out of the general list and starts both queues. Each successful job posts the
 * next message for its own queue, so a queue moves on only after a success; after a failure the
 * caller resumes it with continuePrint or retryPrint. When a queue's message finds that queue and
 * the other one both empty, the shared print callback's onPrintFinish is called.
 */
package com.quanoro.mobile.print.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.bean.PrinterBean;
import com.quanoro.mobile.print.bill.bean.PrinterInfo;
import com.quanoro.mobile.print.printer.order.barcode.BarOrderCreator;
import com.quanoro.mobile.print.printer.order.barcode.BarPrintOrder;
import com.quanoro.mobile.print.printer.printer.Printer;
import com.quanoro.mobile.print.provider.DataCallback;
import com.quanoro.mobile.print.provider.PrintCallback;
import com.quanoro.mobile.print.utils.MPPrinterUtils;
import com.quanoro.mobile.print.utils.PrinterFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class BarPrintPresenter {

    /**
     * Queue of non-Bluetooth printers; setData fills it and message 1 takes entries from the head.
     */
    private final ArrayList<PrinterBean> printerBeans = new ArrayList<>();

    private Context context;
    /**
     * Bluetooth queue from MPPrinterUtils; message 0 takes entries from the head, and all of them
     * print through the single blePrinter instance.
     */
    private ArrayList<PrinterBean> blePrinters;
    private DataCallback dataCallback;
    private ArrayList<BPrintData> printData;
    private ArrayList<HashMap<String, Object>> list;
    /**
     * Read once when the presenter is built, so later changes to the provider's callback are not
     * seen here; every use checks it for null.
     */
    private final PrintCallback printCallback = MPPrintManager.getPrintManager().getPrintProvider().getPrintCallback();


    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://蓝牙打印机
                    // This queue is done; onPrintFinish fires only if the other queue is empty
                    // too, so whichever queue ends last reports completion.
                    if (blePrinters.size() <= 0) {
                        if (printerBeans.size() <= 0 && printCallback != null) {
                            printCallback.onPrintFinish();
                        }
                        return;
                    }
                    // The entry leaves the queue before printing, so a failed printer is no longer
                    // queued; retryPrint puts it back at the head.
                    PrinterBean pb0 = blePrinters.remove(0);
                    doPrint(blePrinter, pb0);
                    break;
                case 1://其他打印机
                    if (printerBeans.size() <= 0) {
                        if (blePrinters.size() <= 0 && printCallback != null) {
                            printCallback.onPrintFinish();
                        }
                        return;
                    }
                    PrinterBean pb = printerBeans.remove(0);
                    // Each non-Bluetooth entry gets a new Printer built from its own type, unlike
                    // the shared blePrinter.
                    Printer printer = PrinterFactory.getPrinter(context, pb.type, new BarOrderCreator());
                    doPrint(printer, pb);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets the order, printer info and data, then starts the job; the callback relays every event
     * to dataCallback and, on success only, posts the message for this entry's queue.
     */
    private void doPrint(Printer printer, PrinterBean printerBean) {
        BarPrintOrder barPrintOrder = PrinterFactory.getBarPrintOrder(printerBean.type, printerBean.printType);
        barPrintOrder.setDataList(list);
        printer.setPrintOrder(barPrintOrder);
        // Reset before every job because blePrinter is reused for each Bluetooth entry.
        printer.resetPrintTimes();
        printer.setPrinterInfo(printerBean.toPrinterInfo());
        printer.setPrintData(printData);
        printer.print(new DataCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (dataCallback != null) {
                    dataCallback.onSuccess();
                }
                // Type 2 continues the Bluetooth queue (message 0); any other type continues the
                // other queue (message 1).
                handler.sendEmptyMessage((printerBean.type == 2) ? 0 : 1);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (dataCallback != null) {
                    dataCallback.onFinish();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, PrinterInfo printerInfo) {
                super.onFailure(errorCode, errorMsg, printerInfo);
                if (dataCallback != null) {
                    dataCallback.onFailure(errorCode, errorMsg, printerInfo);
                }
            }
        });
    }

    /**
     * Skips ahead to the next entry of the queue that matches printerBean's type; the bean itself
     * is not printed again.
     */
    public void continuePrint(PrinterBean printerBean) {
        if (printerBean == null) {
            return;
        }
        handler.sendEmptyMessage((printerBean.type == 2) ? 0 : 1);
    }

    /**
     * Created in print() only when Bluetooth printers exist.
     */
    private Printer blePrinter;

    /**
     * setData must run first, because blePrinters is only assigned there.
     */
    public void print() {
        //移除所有蓝牙打印机
        printerBeans.removeAll(blePrinters);
        //处理蓝牙打印机
        if (blePrinters.size() > 0) {
            blePrinter = PrinterFactory.getPrinter(context, 2, new BarOrderCreator());
            handler.sendEmptyMessage(0);
        }
        //其他打印机延时发送
        if (printerBeans.size() > 0) {
            // The other queue starts 500 ms later, so the first Bluetooth job is dispatched first.
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    /**
     * Puts the printer back at the head of its queue and dispatches it at once, so it prints
     * before the remaining entries.
     */
    public void retryPrint(PrinterBean printerBean) {
        if (printerBean == null) {
            return;
        }
        if (printerBean.type == 2) {
            blePrinters.add(0, printerBean);
            handler.sendEmptyMessage(0);
        } else {
            printerBeans.add(0, printerBean);
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * printerList is copied into the queue, while list and printDataList are kept by reference;
     * only the application context is stored.
     */
    public void setData(Context context, ArrayList<PrinterBean> printerList,
                        ArrayList<HashMap<String, Object>> list, ArrayList<BPrintData> printDataList, DataCallback callback) {
        this.context = context.getApplicationContext();
        this.printerBeans.clear();
        printerBeans.addAll(printerList);
        this.list = list;
        printData = printDataList;
        this.dataCallback = callback;
        // Bluetooth entries come from MPPrinterUtils, not printerList; print() removes matching
        // entries from printerBeans so they go through one queue only.
        blePrinters = MPPrinterUtils.getBluetoothPrinterList();
    }

}
