/*
 * Prints an order bill on several printers one after another, using the same two-queue scheme as
 * BarPrintPresenter: a main-looper Handler drains the Bluetooth queue on message 0 and the other
 * printers on message 1, which starts 500 ms after print(). setData must run before print(). It
 * copies the printer list and stores the config, the order data and the callback. After each job,
 * the next message for the same queue is posted from onSuccess or from onFinish, depending on
 * showTips. onFailure only relays the error, and continuePrint or retryPrint resume the queue.
 * onPrintFinish fires when a queue finds both queues empty.
 */
package com.quanoro.mobile.print.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bean.PrinterBean;
import com.quanoro.mobile.print.bill.bean.OrderPrintData;
import com.quanoro.mobile.print.bill.bean.PrinterInfo;
import com.quanoro.mobile.print.printer.order.bill.BillOrderCreator;
import com.quanoro.mobile.print.printer.printer.Printer;
import com.quanoro.mobile.print.provider.DataCallback;
import com.quanoro.mobile.print.provider.PrintCallback;
import com.quanoro.mobile.print.utils.MPPrinterUtils;
import com.quanoro.mobile.print.utils.PrintConfig;
import com.quanoro.mobile.print.utils.PrinterFactory;

import java.util.ArrayList;

public class PrintPresenter {

    /**
     * Picks which callback moves the queue on: true waits for onSuccess, false waits for onFinish;
     * it is fixed for the life of the instance.
     */
    private final boolean showTips;

    public PrintPresenter(boolean showTips) {
        this.showTips = showTips;
    }

    private final ArrayList<PrinterBean> printerBeans = new ArrayList<>();

    private Context context;
    private PrintConfig printConfig;
    private ArrayList<PrinterBean> blePrinters;
    private DataCallback dataCallback;
    private OrderPrintData orderPrintData;
    private final PrintCallback printCallback = MPPrintManager.getPrintManager().getPrintProvider().getPrintCallback();


    /**
     * Tied to the main looper, so queue steps and the doPrint calls they make run on the UI
     * thread, whatever thread calls print() or the print callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://蓝牙打印机
                    if (blePrinters.size() <= 0) {
                        if (printerBeans.size() <= 0 && printCallback != null) {
                            printCallback.onPrintFinish();
                        }
                        return;
                    }
                    PrinterBean pb0 = blePrinters.remove(0);
                    // The shared Bluetooth printer is created in print() with no order creator, so
                    // one matching this entry's printType is set before each job.
                    blePrinter.setOrderCreator(context, new BillOrderCreator(context, pb0.printType));
                    doPrint(blePrinter, pb0, printConfig, orderPrintData);
                    break;
                case 1://其他打印机
                    if (printerBeans.size() <= 0) {
                        if (blePrinters.size() <= 0 && printCallback != null) {
                            printCallback.onPrintFinish();
                        }
                        return;
                    }
                    PrinterBean pb = printerBeans.remove(0);
                    // Each non-Bluetooth entry gets its own Printer, with an order creator for its
                    // printType.
                    Printer printer = PrinterFactory.getPrinter(context, pb.type, new BillOrderCreator(context, pb.printType));
                    doPrint(printer, pb, printConfig, orderPrintData);
                    break;
                default:
                    break;
            }
        }
    };

    private void doPrint(Printer printer, PrinterBean printerBean, PrintConfig config, OrderPrintData orderPrintData) {
        // Reads config.type, so the printConfig passed to setData must not be null.
        printer.setPrintOrder(PrinterFactory.getBillPrintOrder(printerBean.printType, config.type));
        printer.setPrintConfig(config).setPrinterInfo(printerBean.toPrinterInfo());
        printer.setPrintData(orderPrintData);
        printer.print(new DataCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (dataCallback != null) {
                    dataCallback.onSuccess();
                }
                //成功回调完再往下处理
                if (showTips) {
                    // In showTips mode only a success moves the queue on, and only after
                    // dataCallback has handled it.
                    handler.sendEmptyMessage((printerBean.type == 2) ? 0 : 1);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (dataCallback != null) {
                    dataCallback.onFinish();
                }
                //完成回调完再往下处理
                if (!showTips) {
                    // Without showTips, the queue moves on from onFinish, after
                    // dataCallback.onFinish has run.
                    handler.sendEmptyMessage((printerBean.type == 2) ? 0 : 1);
                }
            }

            // A failure is only passed on; this method never posts the next message.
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
     * Moves on to the next entry of the queue that matches printerBean's type, skipping the
     * printer given.
     */
    public void continuePrint(PrinterBean printerBean) {
        if (printerBean == null) {
            return;
        }
        handler.sendEmptyMessage((printerBean.type == 2) ? 0 : 1);
    }

    /**
     * Created in print() only when Bluetooth printers exist, and shared by all of them.
     */
    private Printer blePrinter;

    public void print() {
        //移除所有蓝牙打印机
        printerBeans.removeAll(blePrinters);
        //处理蓝牙打印机
        if (blePrinters.size() > 0) {
            // No order creator yet; handleMessage sets one for each Bluetooth entry.
            blePrinter = PrinterFactory.getPrinter(context, 2, null);
            handler.sendEmptyMessage(0);
        }
        //其他打印机延时发送
        if (printerBeans.size() > 0) {
            // Started 500 ms later, so the first Bluetooth job is dispatched first.
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    /**
     * Re-queues the printer at the head of its queue and dispatches it immediately.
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
     * Must be called before print(); printerList is copied into the queue, while the other
     * arguments are kept as given.
     */
    public void setData(Context context, ArrayList<PrinterBean> printerList, PrintConfig printConfig,
                        OrderPrintData orderPrintData, DataCallback callback) {
        this.context = context;
        printerBeans.clear();
        printerBeans.addAll(printerList);
        this.printConfig = printConfig;
        this.orderPrintData = orderPrintData;
        dataCallback = callback;
        // Bluetooth entries come from MPPrinterUtils, and print() removes matching entries from
        // printerBeans.
        blePrinters = MPPrinterUtils.getBluetoothPrinterList();
    }

}
