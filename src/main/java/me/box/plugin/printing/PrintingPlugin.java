/*
 * Flutter plugin that routes calls on one method channel to activity launches, print SDK printing
 * and Bluetooth scanner-gun handling, and lets native code call back into Dart. onAttachedToEngine
 * publishes the static instance and creates the channel. onAttachedToActivity stores the binding
 * through which most handlers reach the Activity, so those handlers need an attached activity. The
 * print calls and jumpToConnectScannerGun leave their Result in mResult, and onPrintFinish or
 * onScannerConnectFinish answers it later. Other calls are handled inside their own handler.
 */
package me.box.plugin.printing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.ScannerListener;
import com.quanoro.mobile.print.bill.bean.PrinterInfo;
import com.quanoro.mobile.print.impl.utils.IPrintUtil;
import com.quanoro.mobile.print.printer.printer.Printer;
import com.quanoro.mobile.print.provider.DataGetCallback;
import com.quanoro.mobile.print.scan.ScanGunConnectActivity;
import com.quanoro.mobile.print.service.MPBluetoothManager;
import com.quanoro.mobile.print.utils.DataFormatUtil;
import com.quanoro.mobile.print.utils.MPPrinterUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridges the "me.box.flutter/printing" channel to the print SDK. The Result of the latest print or
 * jumpToConnectScannerGun call is kept in mResult so that SDK callbacks (onPrintFinish,
 * onScannerConnectFinish) can reply to that Dart call later.
 */
public class PrintingPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener {

    private static final String CHANNEL_NAME = "me.box.flutter/printing";

    /**
     * Set in onAttachedToEngine and read through getInstance by code that holds no reference to
     * the plugin, such as SecondActivity.
     */
    @SuppressLint("StaticFieldLeak")
    private static PrintingPlugin instance;

    private MethodChannel mChannel;

    /**
     * Replaced on attach and on reattach. Handlers that call mBinding.getActivity() throw
     * NullPointerException if no activity has been attached yet.
     */
    private ActivityPluginBinding mBinding;
    /**
     * Pending reply for the most recent print or jumpToConnectScannerGun call. A Result may be
     * answered only once, so it is cleared after each reply.
     */
    private MethodChannel.Result mResult;

    /**
     * Initialises scanners on the current activity and answers at once with an empty string.
     */
    private void connectScanner(MethodChannel.Result result) {
        MPBluetoothManager.getBluetoothManager().initScanners(mBinding.getActivity());

        if (result != null) {
            // 为防止传递过来的结果为 null
            result.success("");
        }
    }

    // 获取已连接扫描枪的 name
    private void getConnectedScannerName(MethodChannel.Result result) {
        // Answers with the connected gun's name, or an empty string when the SDK reports none.
        PrinterInfo printerGunInfo = MPPrinterUtils.getPrinterGunInfo();
        result.success(printerGunInfo == null ? "" : printerGunInfo.name);
    }

    /**
     * 唯一获取实例的方法
     *
     * @return 返回实例
     * @throws IllegalStateException 如果他是 null 就会抛出此异常
     */
    public static PrintingPlugin getInstance() {
        PrintingPlugin ret = instance;
        if (ret != null) {
            return ret;
        }
        throw new IllegalStateException("请等待FlutterEngine初始化完成");
    }

    /**
     * Builds an Intent for a class in this plugin's package, named by the "className" entry of a
     * Map argument; "SecondActivity" resolves to me.box.plugin.printing.SecondActivity. The entry
     * is removed from the caller's map first, so only the remaining entries become extras. On a
     * missing name, a non-Map argument or an unknown class, it reports an error through result and
     * returns null, and callers simply return.
     */
    private Intent getIntent(Context context, Object arguments, MethodChannel.Result result) {
        final Map<?, ?> dartParams;
        final Object className;
        if (arguments instanceof Map<?, ?>) {
            dartParams = (Map<?, ?>) arguments;
            className = dartParams.remove("className");
        } else {
            className = null;
        }
        final String errorMessage;
        if (className != null) {
            final String path = PrintingPlugin.class.getPackage().getName();
            try {
                final Bundle extras;
                Intent intent = new Intent(context, Class.forName(path + "." + className));
                // className is non-null only when arguments was a Map, so this cast holds.
                extras = BundleUtils.fromMap((Map<?, ?>) arguments);
                intent.putExtras(extras);
                return intent;
            } catch (ClassNotFoundException exception) {
                errorMessage = "找不页面->" + path + "." + className;
            }
        } else {
            errorMessage = "className不能为null";
        }
        // 出错时回传错误并返回 null
        result.error("code", errorMessage, null);
        return null;
    }

    private void present(Object arguments, MethodChannel.Result result) {
        Activity activity = mBinding.getActivity();
        Intent intent = getIntent(activity, arguments, result);
        if (intent == null) {
            return;
        }
        // Request code 0 is used, and onActivityResult returns false, so the started activity's
        // result is not consumed by this plugin.
        activity.startActivityForResult(intent, 0);
    }

    private void printBarcode(Object arguments, MethodChannel.Result result) {
        if (arguments == null) {
            result.error("-1", "arguments can not be null", null);
        } else {
            // Flutter's standard codec decodes Dart maps as HashMap. A missing "printData" key
            // makes get return null and toString throw NullPointerException. The reply to Dart
            // comes later through onPrintFinish.
            Map<?, ?> map = (HashMap<String, Object>) arguments;
            // 打印内容
            String printData = map.get("printData").toString();
            IPrintUtil.printBarcode(mBinding.getActivity(), printData);
        }
    }

    /**
     * 账单打印
     */
    private void printBill(Object arguments, MethodChannel.Result result) {
        if (arguments == null) {
            result.error("-1", "arguments can not be null", null);
        } else {
            Map<?, ?> map = (HashMap<String, Object>) arguments;
            // 打印类型
            int billType = DataFormatUtil.parseInt(map.get("billType").toString());
            // 账单id
            String billId = map.get("billId").toString();
            // 账单模板id
            String mdlId = map.get("mdlId").toString();
            // 打印内容
            String printData = map.get("printData").toString();
            // 是否直接打印
            boolean printWithoutPreview = DataFormatUtil.parseInt(map.get("printWithoutPreview").toString()) == 1;
            // printWithoutPreview is true only when its value parses to 1. Each of the five keys
            // must be present, or toString throws.
            IPrintUtil.printBill(mBinding.getActivity(), billType, billId, mdlId, printData, printWithoutPreview);
        }
    }

    /**
     * 报表打印
     */
    private void printReport(Object arguments, MethodChannel.Result result) {
        if (arguments == null) {
            result.error("-1", "arguments can not be null", null);
        } else {
            Map<?, ?> map = (HashMap<String, Object>) arguments;
            // 打印内容
            String printData = map.get("printData").toString();
            // 是否打印合计
            int showTotal = DataFormatUtil.parseInt(map.get("showTotal").toString());
            // Totals are requested only when showTotal parses to 1.
            IPrintUtil.printReport(mBinding.getActivity(), printData, showTotal == 1);
        }
    }

    /**
     * Does the same as present: it builds the Intent and starts it for a result.
     */
    private void push(Object arguments, MethodChannel.Result result) {
        Activity activity = mBinding.getActivity();
        Intent intent = getIntent(activity, arguments, result);
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, 0);
    }

    /**
     * 调用 Flutter 的回调
     *
     * @param methodName methodName
     * @param arguments  arguments
     * @param callback   callback
     */
    public void callMethod(String methodName, Object arguments, DataGetCallback callback) {
        // invokeMethod has to run on the platform main thread, hence runOnUiThread. The callback
        // may be null. When one is given, errors and notImplemented both reach onError with the
        // method name in the text, and a successful reply reaches onDataGetted through
        // ChannelResult.onSuccess.
        Activity activity = mBinding.getActivity();
        activity.runOnUiThread(
                () -> mChannel.invokeMethod(methodName, arguments, new ChannelResult() {
                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        if (null != callback) {
                            callback.onError("methods: " + methodName + "    errorMessage: " + errorMessage);
                        }
                    }

                    @Override
                    public void notImplemented() {
                        if (null != callback) {
                            callback.onError("methods: " + methodName + " did not implemented");
                        }
                    }

                    @Override
                    public void onSuccess(String json) {
                        if (null != callback) {
                            callback.onDataGetted(json);
                        }
                    }
                }));
    }

    //弹出连接扫描枪的界面
    public void connectBluetooth(MethodChannel.Result result) {
        //初始化扫描枪
        MPBluetoothManager.getBluetoothManager().initCT80Scanner(mBinding.getActivity());
        // The result argument is not used. For jumpToConnectScannerGun, onMethodCall has already
        // saved it in mResult, and onScannerConnectFinish answers it once the connection finishes,
        // which is also why SecondActivity can pass null.
        MPPrintManager.getPrintManager().setType(1);
        Context context = mBinding.getActivity();
        Intent intent = new Intent(context, ScanGunConnectActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false leaves every activity result for other listeners.
        return false;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        mBinding = binding;
        // Registers as result listener; both detach callbacks remove it again.
        mBinding.addActivityResultListener(this);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // Publishes the plugin for getInstance. The scanner read listener installed below is
        // removed again in onDetachedFromEngine.
        instance = this;
        mChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL_NAME);
        mChannel.setMethodCallHandler(this);

        // 设置监听器
        MPBluetoothManager.getBluetoothManager().setReadBtListener(new ScannerListener());
    }

    @Override
    public void onDetachedFromActivity() {
        if (mBinding != null) {
            mBinding.removeActivityResultListener(this);
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        if (mBinding != null) {
            mBinding.removeActivityResultListener(this);
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Stops receiving calls and drops any pending Result, so a later onPrintFinish or
        // onScannerConnectFinish finds null and does nothing.
        mChannel.setMethodCallHandler(null);
        mResult = null;

        // 移除监听器
        MPBluetoothManager.getBluetoothManager().setReadBtListener(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String method = call.method;
        Object arguments = call.arguments;

        // 成员变量，要赋值（仅限稍后通过回调回复的调用）
        if ("printBill".equals(method) || "printBarcode".equals(method) || "printReport".equals(method)
                || "jumpToConnectScannerGun".equals(method)) {
            // A second deferred call that arrives before the first is answered replaces the stored
            // Result, and the earlier one then gets no reply through mResult.
            mResult = result;
        }

        switch (method) {
            case "push":
                push(arguments, result);
                break;
            case "present":
                present(arguments, result);
                break;

            // 账单打印
            case "printBill":
                printBill(arguments, result);
                break;
            // 打印条码
            case "printBarcode":
                printBarcode(arguments, result);
                break;
            // 打印报表
            case "printReport":
                printReport(arguments, result);
                break;

            // 连接扫描枪
            case "connectLastScannerGunIfNeeded":
                connectScanner(result);
                break;

            // 获取已连接扫描枪的 name
            case "connectingScannerGunName":
                getConnectedScannerName(result);
                break;

            // 去连接扫描枪
            case "jumpToConnectScannerGun":
                connectBluetooth(result);
                break;

            default:
                // Unknown method names are answered with notImplemented.
                result.notImplemented();
        }
    }

    /**
     * 异常
     */
    public void onPrintDataException() {
        // Reported to Dart through onPrintFinish with the other-error state.
        this.onPrintFinish(Printer.PRINT_STATE_OTHER_ERROR, "打印数据异常");
    }

    /**
     * 打印结束
     *
     * @param resultCode 状态码
     * @param message    消息信息
     */
    public void onPrintFinish(int resultCode, String message) {
        // Sends PrintResult's string form to the pending Result. With nothing pending, such as
        // after onDetachedFromEngine, the call does nothing.
        MethodChannel.Result result = mResult;
        if (result != null) {
            result.success(new PrintResult(resultCode, message).toString());
            mResult = null;
        }
    }

    /**
     * 打印成功
     */
    public void onPrintSuccess() {
        this.onPrintFinish(Printer.PRINT_STATE_SUCCESS, "打印成功");
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // Same as onAttachedToActivity, for the new activity after a configuration change.
        mBinding = binding;
        mBinding.addActivityResultListener(this);
    }

    // 扫描枪连接完毕之后的转调
    public void onScannerConnectFinish() {
        // Answers the Result held in mResult with the gun name, or an empty string if none is
        // connected, then clears it.
        MethodChannel.Result result = mResult;
        if (result != null) {
            getConnectedScannerName(result);
            mResult = null;
        }
    }
}
