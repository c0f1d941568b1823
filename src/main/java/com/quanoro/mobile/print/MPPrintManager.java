/*
 * Holds one shared print manager that prints with whichever provider was built last. Callers first
 * call a build method to pick a bar, bill or report provider. Then print sets up the Bluetooth
 * printers and, for bills, the image cache path. It then either prints the bill directly or opens
 * the preview screen that matches the provider type. Results are reported to PrintingPlugin.
 */
package com.quanoro.mobile.print;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quanoro.mobile.print.barcode.ui.BCPrintPreview;
import com.quanoro.mobile.print.bill.ui.PrintPreviewActivity;
import com.quanoro.mobile.print.bill.ui.utils.BitmapCacheUtils;
import com.quanoro.mobile.print.provider.BarPrintProvider;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.provider.PrintProvider;
import com.quanoro.mobile.print.provider.ReportPrintProvider;
import com.quanoro.mobile.print.report.ui.ReportPrintPreviewActivity;
import com.quanoro.mobile.print.service.MPBluetoothManager;
import com.quanoro.mobile.print.utils.BluetoothPrintCharacter;
import com.quanoro.mobile.print.utils.DeviceUtils;
import com.quanoro.mobile.print.utils.MPPrintUtil;

import me.box.plugin.printing.PrintingPlugin;

/**
 * <p>
 * Description: 打印管理器
 * </p>
 */
public class MPPrintManager {
    /**
     * Passed to startActivityForResult when the preview opens from an Activity, so that Activity
     * can match the result it gets back.
     */
    public static final int PRINT_REQUEST_CODE = 150;
    public static final int PRINT_RESULT_CODE = 250;

    /**
     * Set by the most recent build call and null before any of them runs; print does nothing but
     * report an error while it is null.
     */
    private PrintProvider printProvider;
    private static MPPrintManager printManager;
    private int type = 0;

    /**
     * Runs once, on the first getPrintManager call; on devices that DeviceUtils flags, it sets the
     * Bluetooth print character type to 1 for the whole process.
     */
    private MPPrintManager() {
        if (DeviceUtils.isSunmiDevice()) {
            BluetoothPrintCharacter.setCharType(1);
        }
    }

    /**
     * 获取打印管理器
     *
     * @return 打印管理器
     */
    public static MPPrintManager getPrintManager() {
        // The first call creates the instance and every later call returns that same object, along
        // with its current provider.
        if (printManager == null) {
            printManager = new MPPrintManager();
        }
        return printManager;
    }

    /**
     * 构造条码打印参数器
     *
     * @return BarPrintProvider
     */
    public BarPrintProvider buildBarProvider() {
        // Each build method replaces the earlier provider, so the next print follows the type
        // chosen last.
        printProvider = BarPrintProvider.getProvider();
        return (BarPrintProvider) printProvider;
    }

    /**
     * 构造单据打印参数器
     *
     * @return BillPrintProvider
     */
    public BillPrintProvider buildBillProvider() {
        printProvider = BillPrintProvider.getProvider();
        return (BillPrintProvider) printProvider;
    }

    /**
     * 构造报表打印参数器
     *
     * @return ReportPrintProvider
     */
    public ReportPrintProvider buildReportProvider() {
        printProvider = ReportPrintProvider.getProvider();
        return (ReportPrintProvider) printProvider;
    }


    public PrintProvider getPrintProvider() {
        return printProvider;
    }

    /**
     * 带预览的打印
     *
     * @param context 上下文
     */
    private void printWithPreview(Context context) {
        // The bill preview is the default, so any provider that is neither bar nor report opens
        // it.
        Intent intent = new Intent(context, PrintPreviewActivity.class);
        if (printProvider instanceof BarPrintProvider) {
            intent = new Intent(context, BCPrintPreview.class);
        } else if (printProvider instanceof ReportPrintProvider) {
            intent = new Intent(context, ReportPrintPreviewActivity.class);
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, PRINT_REQUEST_CODE);
        } else {
            // Android needs this flag to start an activity from a non-Activity context, and no
            // result comes back on this path.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 无预览打印，不支持条码打印
     *
     * @param context 上下文
     */
    private void printWithoutPreview(Context context) {
        new MPPrintUtil().print(context);
    }

    /**
     * 打印方法
     *
     * @param context 上下文
     */
    public void print(Context context) {
        if (printProvider == null) {

            PrintingPlugin.getInstance().onPrintDataException();
            return;
        }
        //初始化Bluetooth打印机
        MPBluetoothManager.getBluetoothManager().initPrinters(context);
        //初始化图片打印目录路径
        if (printProvider instanceof BillPrintProvider) {
            BillPrintProvider provider = (BillPrintProvider) printProvider;
            // This static path is shared by everything that reads it; a null or empty provider
            // path falls back to the context cache directory plus /mprint/image.
            BitmapCacheUtils.PRINT_IMAGE_PATH_HOST = TextUtils.isEmpty(provider.getCachePath()) ? context.getCacheDir() + "/mprint/image" : provider.getCachePath();
        }

        //单据打印且不使用预览时直接打印
        if (printProvider instanceof BillPrintProvider && ((BillPrintProvider) printProvider).isPrintWithoutPreview()) {
            // This branch sends no success callback.
            printWithoutPreview(context);
        } else {
            printWithPreview(context);

            // Success is reported as soon as the preview is launched, not after anything has
            // printed.
            PrintingPlugin.getInstance().onPrintSuccess();
        }

    }

    /**
     * 资源释放
     */
    public void release() {
        // The reference is kept after release, so getPrintProvider still returns the released
        // provider.
        if (printProvider != null) {
            printProvider.release();
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
