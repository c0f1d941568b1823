/*
 * Keeps the printer list and a single scanner record in static fields and mirrors changes into two
 * stores. The whole printer list is written to preferences as JSON through SpfHelper, and
 * individual entries go to the PrinterProvider when MPPrintManager supplies one. Each add method
 * builds a PrinterInfo, converts it to a PrinterBean and looks for an equal entry with
 * getExistPrinter. It then either appends the bean and saves it to the provider, or updates the
 * matched entry and saves that entry. In both cases it finishes by rewriting the preference JSON.
 * getPrinterInfo(Context) reads that JSON back, and print jobs use it to learn which printers to
 * use.
 */
package com.quanoro.mobile.print.utils;

import android.content.Context;
import android.text.TextUtils;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bean.PrinterBean;
import com.quanoro.mobile.print.bill.bean.PrinterInfo;
import com.quanoro.mobile.print.provider.PrinterProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class MPPrinterUtils {
    public static final String PRINTER_CACHE_PATH = "mp_printer_info";
    public static final String SCANNER_CACHE_PATH = "mp_scanner_info";
    /**
     * Lazily created by whichever method touches it first; it stays null until then, which the
     * null checks below rely on.
     */
    private static ArrayList<PrinterBean> printerInfos;
    private static PrinterInfo printerGunInfo;

    public static void addCloudPrinterInfo(Context context, String sn, int printType) {
        if (printerInfos == null) {
            printerInfos = new ArrayList<>();
        }
        // Built with type code 6 and an empty address; matching against existing entries then
        // depends only on PrinterBean.equals.
        PrinterInfo printerInfo = new PrinterInfo(6, sn);
        printerInfo.name = "云打印机";
        printerInfo.address = "";
        printerInfo.printType = printType;
        PrinterBean bean = printerInfo.toPrinterBean();
        PrinterBean exChildBean = getExistPrinter(bean);
        // A new printer is appended and pushed to the provider. An existing one keeps its name and
        // only gets the new printType.
        if (exChildBean == null) {
            printerInfos.add(bean);
            saveAddPrinterInfo(bean);
        } else {
            exChildBean.printType = printType;
            saveCurrentPrinterInfo(exChildBean);
        }
        savePrinterInfo(context);
    }

    public static void addPcPrinterInfo(Context context, String pesn, int model, String ip, int printType) {
        if (printerInfos == null) {
            printerInfos = new ArrayList<>();
        }
        PrinterInfo printerInfo = new PrinterInfo(1, "PC打印机", ip);
        printerInfo.pesn = pesn;
        printerInfo.model = model;
        printerInfo.printType = printType;
        PrinterBean bean = printerInfo.toPrinterBean();
        PrinterBean exChildBean = getExistPrinter(bean);
        if (exChildBean == null) {
            printerInfos.add(bean);
            saveAddPrinterInfo(bean);
        } else {
            // Unlike the other add methods, a matched PC entry also has its type, address and pesn
            // overwritten with the new values.
            exChildBean.type = 1;
            exChildBean.printType = printType;
            exChildBean.address = ip;
            exChildBean.pesn = pesn;
            saveCurrentPrinterInfo(exChildBean);
        }
        savePrinterInfo(context);
    }

    public static void addPrinterInfo(Context context, String name, String mac, int model, int printType) {
        if (printerInfos == null) {
            printerInfos = new ArrayList<>();
        }
        PrinterInfo printerInfo = new PrinterInfo(name, mac, model);
        printerInfo.type = 5;
        printerInfo.printType = printType;
        PrinterBean bean = printerInfo.toPrinterBean();
        PrinterBean exChildBean = getExistPrinter(bean);
        if (exChildBean == null) {
            printerInfos.add(bean);
            saveAddPrinterInfo(bean);
        } else {
            exChildBean.printType = printType;
            saveCurrentPrinterInfo(exChildBean);
        }
        savePrinterInfo(context);
    }

    public static void addPrinterInfo(Context context, PrinterBean bean) {
        if (bean == null) return;
        if (printerInfos == null) {
            printerInfos = new ArrayList<>();
        }
        // contains relies on PrinterBean.equals. A duplicate bean is ignored and nothing is
        // written to preferences.
        if (!printerInfos.contains(bean)) {
            printerInfos.add(bean);
            savePrinterInfo(context);
        }
    }

    public static void clearPrinterGunInfo(Context context) {
        printerGunInfo = null;
        // With a null context only the in-memory record is cleared, and the stored scanner value
        // stays as it was.
        if (context != null) {
            SpfHelper.setParam(context, SCANNER_CACHE_PATH, "");
        }
    }

    public static ArrayList<PrinterBean> getBluetoothPrinterList() {
        ArrayList<PrinterBean> printerList = getPrinterInfo();
        ArrayList<PrinterBean> btList = new ArrayList<>();
        // getPrinterInfo() creates the list when it is absent, so this loop never iterates over
        // null; only entries with type 2 are copied.
        for (PrinterBean printer : printerList) {
            if (printer.type == 2) {
                btList.add(printer);
            }
        }
        return btList;
    }

    private static PrinterBean getExistPrinter(PrinterBean bean) {
        // Returns null both when the list was never created and when no entry is equal to the
        // bean.
        if (printerInfos == null) return null;
        for (PrinterBean printerInfo : printerInfos) {
            if (printerInfo.equals(bean)) {
                return printerInfo;
            }
        }
        return null;
    }

    public static PrinterInfo getPrinterGunInfo() {
        return printerGunInfo;
    }

    public static ArrayList<PrinterBean> getPrinterInfo() {
        if (printerInfos == null) {
            printerInfos = new ArrayList<>();
        }
        // Names stored by the provider are copied onto matching in-memory entries, but the list
        // returned is the in-memory one, not the provider's.
        PrinterProvider printerProvider = MPPrintManager.getPrintManager().getPrintProvider().getPrinterProvider();
        if (printerProvider != null) {
            ArrayList<PrinterBean> printerInfo = printerProvider.getPrinterInfo();
            if (printerInfo != null) {
                for (PrinterBean bean : printerInfo) {
                    setPrinterName(bean);
                }
            }
        }
        return printerInfos;
    }

    public static ArrayList<PrinterBean> getPrinterInfo(Context context) {
        String printerInfoJson = (String) SpfHelper.getParam(context, PRINTER_CACHE_PATH, "");
        // An empty or missing preference yields null rather than an empty list, so callers must
        // check for both.
        if (TextUtils.isEmpty(printerInfoJson)) return null;
        ArrayList<PrinterBean> result;
        try {
            result = new Gson().fromJson(printerInfoJson, new TypeToken<ArrayList<PrinterBean>>() {
            }.getType());
        } catch (Exception e) {
            // If the stored JSON is not an array, it is parsed as one PrinterInfo object, given
            // the printType from "mp_printer_type" (default 1) and wrapped in a one-item list. An
            // exception from this second parse is not caught.
            result = new ArrayList<>();
            PrinterInfo printerInfo = new Gson().fromJson(printerInfoJson, PrinterInfo.class);
            printerInfo.printType = (Integer) SpfHelper.getParam(context, "mp_printer_type", 1);
            result.add(printerInfo.toPrinterBean());
        }
        return result;
    }

    public static String getPrinterShowName() {
        // For example, no list gives "", one printer gives its name, and three give "打印机: 3台".
        if (printerInfos == null || printerInfos.size() == 0) {
            return "";
        } else if (printerInfos.size() == 1) {
            return printerInfos.get(0).name;
        }
        return "打印机: " + printerInfos.size() + "台";
    }

    public static boolean havePrinter() {
        PrinterProvider provider = MPPrintManager.getPrintManager().getPrintProvider().getPrinterProvider();
        // True if either the provider or the in-memory list holds a printer; the provider's list
        // is fetched up to twice.
        return (provider != null && provider.getPrinterInfo() != null && provider.getPrinterInfo().size() > 0)
                || (printerInfos != null && printerInfos.size() > 0);
    }

    /**
     * 打印机是否连接成功
     */
    public static boolean isPrinterConnected() {
        // Only the in-memory list is inspected.
        return printerInfos != null && printerInfos.size() > 0;
    }

    public static void removePrinterInfo(Context context, PrinterBean bean) {
        if (bean == null) return;
        if (printerInfos == null || !printerInfos.contains(bean)) {
            return;
        }
        printerInfos.remove(bean);
        savePrinterInfo(context);
    }

    public static void saveAddPrinterInfo(PrinterBean bean) {
        if (bean == null) {
            return;
        }
        PrinterProvider printerProvider = MPPrintManager.getPrintManager().getPrintProvider().getPrinterProvider();
        if (printerProvider == null) {
            return;
        }
        ArrayList<PrinterBean> printerInfo = printerProvider.getPrinterInfo();
        if (printerInfo == null) {
            printerInfo = new ArrayList<>();
        }
        // The bean is appended and saved only when the provider's list holds no equal entry, and a
        // null provider list is replaced by a new one first.
        if (!printerInfo.contains(bean)) {
            printerInfo.add(bean);
            printerProvider.savePrinterInfo(printerInfo);
        }
    }

    public static void saveCurrentPrinterInfo(PrinterBean bean) {
        if (bean == null) {
            return;
        }
        PrinterProvider printerProvider = MPPrintManager.getPrintManager().getPrintProvider().getPrinterProvider();
        if (printerProvider == null) {
            return;
        }
        ArrayList<PrinterBean> printerInfo = printerProvider.getPrinterInfo();
        // Without a provider list nothing is saved. Otherwise name and printType are copied to the
        // first equal entry, and the list is saved even when no entry matched.
        if (printerInfo == null) return;
        for (PrinterBean printerBean : printerInfo) {
            if (printerBean.equals(bean)) {
                printerBean.name = bean.name;
                printerBean.printType = bean.printType;
                break;
            }
        }
        printerProvider.savePrinterInfo(printerInfo);
    }

    public static void saveDeletePrinterInfo(ArrayList<PrinterBean> beans) {
        if (beans == null) {
            return;
        }
        PrinterProvider printerProvider = MPPrintManager.getPrintManager().getPrintProvider().getPrinterProvider();
        if (printerProvider == null) {
            return;
        }
        // The provider's store is replaced wholesale by the given list.
        printerProvider.savePrinterInfo(beans);
    }

    public static void saveEditPrinterInfo(ArrayList<PrinterBean> printerInfo, PrinterBean bean) {
        if (bean == null || printerInfo == null) return;
        PrinterProvider printerProvider = MPPrintManager.getPrintManager().getPrintProvider().getPrinterProvider();
        if (printerProvider == null) {
            return;
        }
        // Only the name of the first equal entry is changed, and the caller's list, not the
        // provider's, is what gets saved.
        for (PrinterBean printerBean : printerInfo) {
            if (printerBean.equals(bean)) {
                printerBean.name = bean.name;
                break;
            }
        }
        printerProvider.savePrinterInfo(printerInfo);
    }

    private static void savePrinterInfo(Context context) {
        // The full list is serialized every time; a null list is stored as an empty string, which
        // getPrinterInfo(Context) reads back as null.
        SpfHelper.setParam(context, PRINTER_CACHE_PATH, printerInfos == null ? "" : new Gson().toJson(printerInfos));
    }

    private static void setDevicePrinterName(PrinterBean bean) {
        if (bean == null) return;
        // The name is overridden only when both the device check and the address check pass.
        if (DeviceUtils.isSunmiDevice() && DeviceUtils.isSunmiMac(bean.address)) {
            bean.name = "商米内置打印机";
        }
    }

    public static void setPrinterInfo(Context context, int connectType, String name, String mac, int printType) {
        // Connect type 4 goes to the single scanner record instead of the printer list, and only
        // its mac is written to preferences.
        if (connectType != 4) {
            if (printerInfos == null) {
                printerInfos = new ArrayList<>();
            }
            PrinterInfo printerInfo = new PrinterInfo(connectType, name, mac);
            printerInfo.printType = printType;
            PrinterBean bean = printerInfo.toPrinterBean();
            PrinterBean exChildBean = getExistPrinter(bean);
            if (exChildBean == null) {
                printerInfos.add(bean);
                saveAddPrinterInfo(bean);
            } else {
                exChildBean.printType = printType;
                saveCurrentPrinterInfo(exChildBean);
            }
            savePrinterInfo(context);
        } else {
            if (printerGunInfo == null) {
                // An existing record is updated in place, so anyone holding the object from
                // getPrinterGunInfo sees the new values.
                printerGunInfo = new PrinterInfo(connectType, name, mac);
            } else {
                printerGunInfo.type = connectType;
                printerGunInfo.name = name;
                printerGunInfo.address = mac;
            }
            SpfHelper.setParam(context, SCANNER_CACHE_PATH, mac);
        }
    }

    public static void setPrinterInfo(ArrayList<PrinterBean> printerInfos) {
        // The caller's list becomes the shared static list itself, so later changes through either
        // reference affect both.
        MPPrinterUtils.printerInfos = printerInfos;
    }

    private static void setPrinterName(PrinterBean bean) {
        if (printerInfos == null) return;
        // The device name rule is applied to each entry visited up to and including the match;
        // entries after the first match are not visited.
        for (PrinterBean printerInfo : printerInfos) {
            setDevicePrinterName(printerInfo);
            if (printerInfo.equals(bean)) {
                printerInfo.name = bean.name;
                break;
            }
        }
    }
}
