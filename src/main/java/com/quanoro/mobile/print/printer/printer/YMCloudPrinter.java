/*
 * Sends a bill's generated print bytes to a cloud printer through the host's HttpProvider. print
 * reads the provider chain, then asks the base class for the page byte lists through getPrintData.
 * In that callback it picks one of two upload paths by the type of print order: bar orders send
 * the first page as GBK text, and all other orders merge every page into one Base64 payload. An
 * adapter DataCallback forwards each network outcome to the caller's callback and, on success,
 * also reports printTimes to the registered PrintCallback.
 */
package com.quanoro.mobile.print.printer.printer;

import android.util.Base64;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.bean.JolimarkPrintModel;
import com.quanoro.mobile.print.printer.order.barcode.YMBarPrintOrder;
import com.quanoro.mobile.print.provider.DataCallback;
import com.quanoro.mobile.print.provider.HttpProvider;
import com.quanoro.mobile.print.provider.PrintCallback;
import com.quanoro.mobile.print.provider.PrintProvider;
import com.quanoro.mobile.print.utils.ArrayUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class YMCloudPrinter extends Printer {

    @Override
    public void print(final DataCallback dataCallback) {
        PrintProvider provider = MPPrintManager.getPrintManager().getPrintProvider();
        // With no provider or no HttpProvider the method returns without calling dataCallback, so
        // the caller receives no outcome at all.
        if (provider == null){
            return;
        }
        final HttpProvider httpProvider = provider.getHttpProvider();
        if (httpProvider == null){
            return;
        }

        getPrintData(new OnPrintDataCreate() {
            @Override
            public void onFinish(List<List<Byte>> datas) {
                // A null page list ends the job without any callback. An empty list still reaches
                // the non-bar path and uploads an empty payload.
                if (datas == null) {
                    return;
                }

                // Adapter that turns the network layer's no-argument failure into the
                // three-argument form, carrying PRINT_STATE_CONNECT_ERROR, a fixed message and
                // printerInfo. It passes finish and success straight through.
                DataCallback dataCallback1 = new DataCallback() {
                    @Override
                    public void onFailure() {
                        super.onFailure();
                        if (dataCallback != null){
                            dataCallback.onFailure(PRINT_STATE_CONNECT_ERROR,"云打印机连接失败",printerInfo);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (dataCallback != null){
                            dataCallback.onFinish();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        if (dataCallback != null){
                            dataCallback.onSuccess();
                        }
                        // Success also reports the copy count printTimes to the global
                        // PrintCallback, if one is registered.
                        PrintCallback printCallback = MPPrintManager.getPrintManager().getPrintProvider().getPrintCallback();
                        if (printCallback != null) {
                            printCallback.onPrintFinishTimes(printTimes);
                        }
                    }
                };

                // For non-bar orders, all pages are joined in order, so pages of 3 and 2 bytes
                // become one 5-byte array. That array is Base64 encoded into a single model
                // addressed to this printer's code, with printTimes copies.
                if (!(getPrintOrder() instanceof YMBarPrintOrder)) {
                    JolimarkPrintModel printModel = new JolimarkPrintModel();
                    printModel.Copies = printTimes;
                    ArrayList<String> codes = new ArrayList<>();
                    codes.add(printerInfo.Privter_Codes);
                    printModel.Privter_Codes = codes;

                    List<Byte> byteList = new ArrayList<>();
                    for (List<Byte> lists : datas) {
                        byteList.addAll(lists);
                    }
                    byte[] bytes = ArrayUtils.toPrimitive(byteList.toArray(new Byte[0]));
                    printModel.Base64ESC = Base64.encodeToString(bytes, Base64.DEFAULT);

                    httpProvider.cloudPrint(printModel,dataCallback1);
                }else {
                    // For bar orders, only the first page's bytes are sent. They are decoded as
                    // GBK text with every font_size token rewritten to font-size, and the count is
                    // 1 whatever printTimes is.
                    if (datas.size() == 0){
                        return;
                    }
                    byte[] bytes = ArrayUtils.toPrimitive(datas.get(0).toArray(new Byte[0]));
                    try {
                        String data = new String(bytes,"GBK");
                        data = data.replaceAll("font_size","font-size");
                        ArrayList<String> codes = new ArrayList<>();
                        codes.add(printerInfo.Privter_Codes);
                        httpProvider.cloudYMBarPrint(codes,1,data,dataCallback1);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


}
