/*
 * Caches printer entries read from the plugin's getPrinters reply, hands callers copies of them,
 * and on save sends the edited list to the plugin and adopts it as the new cache.
 */
package com.quanoro.mobile.print.impl.impl;

import android.text.TextUtils;

import com.quanoro.mobile.print.bean.PrinterBean;
import com.quanoro.mobile.print.provider.PrinterProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import me.box.plugin.printing.PrintingPlugin;

/**
 * printer information provider
 */
public class PrinterProviderImpl extends PrinterProvider {
    private final ArrayList<PrinterBean> printerInfos = new ArrayList<>();

    public PrinterProviderImpl() {
        PrintingPlugin.getInstance().callMethod("getPrinters", "", this::loadPrinters);
    }

    public void loadPrinters(String printers) {
        if(!TextUtils.isEmpty(printers)) {
            Gson beanSerializer = new Gson();
            ArrayList<PrinterBean> printerBeans = beanSerializer.fromJson(printers, new TypeToken<ArrayList<PrinterBean>>(){}.getType());
            // Appends to the cache, so entries already present stay.
            printerInfos.addAll(printerBeans);
        }
    }

    @Override
    public ArrayList<PrinterBean> getPrinterInfo() {
        // Each entry is rebuilt with the PrinterBean copy constructor into a fresh list, so
        // callers never hold the cached list itself.
        ArrayList<PrinterBean> duplicate = new ArrayList<>(printerInfos.size());

        for (PrinterBean printerBean : printerInfos) {
            duplicate.add(new PrinterBean(printerBean));
        }

        return duplicate;
    }

    @Override
    public void savePrinterInfo(ArrayList<PrinterBean> modifyPrinterInfos) {
        PrintingPlugin.getInstance().callMethod("savePrinters", new Gson().toJson(modifyPrinterInfos), null);
        printerInfos.clear();
        // The cache now holds the caller's own objects, not copies, and the save request carries
        // no callback.
        printerInfos.addAll(modifyPrinterInfos);
    }

}
