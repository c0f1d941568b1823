/*
 * Sends a print job to a PC printer through the print provider's HTTP service instead of writing
 * bytes itself. It builds the print data via Printer.getPrintData and hands the whole set, the
 * copy count and the gap between copies to pcPrint. It then relays the HTTP result to the caller's
 * callback.
 */
package com.quanoro.mobile.print.printer.printer;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.provider.DataCallback;
import com.quanoro.mobile.print.provider.HttpProvider;
import com.quanoro.mobile.print.provider.PrintCallback;
import com.quanoro.mobile.print.provider.PrintProvider;

import java.util.List;

/**
 * PC打印机
 */
public class PcPrinter extends Printer {

    @Override
    public void print(DataCallback dataCallback) {

        PrintProvider printProvider = MPPrintManager.getPrintManager().getPrintProvider();

        // A missing provider or HTTP service ends the call silently, with no dataCallback event.
        if (printProvider == null) return;

        HttpProvider httpProvider = printProvider.getHttpProvider();
        if (httpProvider == null) return;

        getPrintData(new OnPrintDataCreate() {

            @Override
            public void onFinish(List<List<Byte>> data) {
                // Null print data likewise ends the job with no callback; this code runs on the
                // data-building thread.
                if (data == null) return;

                // Gap sent to the server in seconds: 1.8 plus TimeInterval, at least 0.1, so
                // TimeInterval 0.5 gives 2.3.
                float interval = 1.8f + TimeInterval;
                interval = interval < 0.1 ? 0.1f : interval;

                httpProvider.pcPrint(printerInfo.address, interval, String.valueOf(printTimes),
                        printerInfo.pesn, printerInfo.model, data, new DataCallback() {
                            @Override
                            public void onSuccess() {
                                super.onSuccess();

                                if (dataCallback != null) {
                                    dataCallback.onSuccess();
                                }

                                // On success all printTimes copies are reported at once, while the
                                // Bluetooth and Wi-Fi printers report one per round.
                                PrintCallback printCallback = MPPrintManager.getPrintManager()
                                        .getPrintProvider()
                                        .getPrintCallback();
                                if (printCallback != null) {
                                    printCallback.onPrintFinishTimes(printTimes);
                                }
                            }

                            @Override
                            public void onFailure() {
                                super.onFailure();

                                if (dataCallback != null) {
                                    dataCallback.onFailure(PRINT_STATE_CONNECT_ERROR, "PC打印机连接失败", printerInfo);
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();

                                if (dataCallback != null) {
                                    dataCallback.onFinish();
                                }
                            }
                        });
            }
        });

    }
}
