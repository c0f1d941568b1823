/*
 * Maps a scanned printer code to one of three connect paths and reports the outcome through
 * ConnectListener. Bluetooth and Wifi open a test connection, close it at once and save the
 * printer only on success. Cloud asks the HttpProvider to check the private code and saves on a
 * positive answer. Each path calls onStart first, and each failure or success branch here then
 * calls onFinish. The Wifi and cloud results are hopped back to the activity's UI thread with
 * runOnUiThread.
 */
package com.quanoro.mobile.print.utils.ble;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.ui.bean.PrinterBarcodeBean;
import com.quanoro.mobile.print.provider.HttpProvider;
import com.quanoro.mobile.print.provider.PrintProvider;
import com.quanoro.mobile.print.provider.PrinterCheckCallback;
import com.quanoro.mobile.print.service.MPBluetoothManager;
import com.quanoro.mobile.print.service.MPBluetoothService;
import com.quanoro.mobile.print.service.MPBluetoothUtils;
import com.quanoro.mobile.print.service.MPBtListener;
import com.quanoro.mobile.print.socket.SocketUtils;
import com.quanoro.mobile.print.utils.MPPrinterUtils;

/**
 * Description: 按打印机二维码连接并保存打印机
 * <br/>
 * The bean's first type picks the way: 2 Bluetooth (address), 5 Wifi (ip, port), 6 cloud
 * (privateCode, checked through the HttpProvider). A printer that connects is saved like the
 * other screens save that kind. onStart, onSuccess and onFinish run on the main thread;
 * onFailure may come from a worker thread.
 */
public class PrinterConnectUtils {

    /**
     * Callbacks for one connectPrinter call, in this order: onStart, then onSuccess or onFailure,
     * then onFinish.
     */
    public interface ConnectListener {
        void onStart();

        void onFailure(String msg);

        /**
         * @param type 连接方式: 2 蓝牙, 5 Wifi, 6 云打印
         */
        void onSuccess(int type);

        void onFinish();
    }

    public static void connectPrinter(final Activity activity, final PrinterBarcodeBean bean, final ConnectListener listener) {
        listener.onStart();
        // Only the first element of bean.type picks the path. A null bean, a null list or an empty
        // list gives 0 and falls through to the not-found failure; for example [5, 2] goes to
        // Wifi.
        int type = (bean == null || bean.type == null || bean.type.isEmpty()) ? 0 : bean.type.get(0);
        if (type == 2) {
            connectBluetooth(activity, bean, listener);
        } else if (type == 5) {
            connectWifi(activity, bean, listener);
        } else if (type == 6) {
            connectCloud(activity, bean, listener);
        } else {
            listener.onFailure("没有找到打印机信息");
            listener.onFinish();
        }
    }

    private static void connectBluetooth(final Activity activity, final PrinterBarcodeBean bean, final ConnectListener listener) {
        // The two checks run before any connect attempt, so a device without Bluetooth, or with
        // Bluetooth off, fails at once with its own message.
        MPBluetoothService service = MPBluetoothManager.getBluetoothManager().getBluetoothService();
        if (!service.isAvailable()) {
            listener.onFailure("当前设备蓝牙不可用");
            listener.onFinish();
            return;
        } else if (!service.isBTopen()) {
            listener.onFailure("蓝牙未开启");
            listener.onFinish();
            return;
        }
        BluetoothDevice device = service.getDevByMac(bean.address);
        // The saved name is the paired device's name. If the address is unknown to the service, or
        // the device has no name, the generic label is saved instead.
        final String name = device == null || device.getName() == null ? "蓝牙打印机" : device.getName();
        MPBluetoothUtils.connectBPrint(bean.address, new MPBtListener() {
            @Override
            public void onConnected() {
                // 只是测试连接，保存后断开，打印时再连接
                MPBluetoothUtils.disconnectDevice();
                // The manager's listener is cleared on both outcomes, before the result is
                // reported to the caller.
                MPBluetoothManager.getBluetoothManager().setBtListener(null);
                // Saved as type 2, using the address from the code together with the bean's
                // printerType.
                MPPrinterUtils.setPrinterInfo(activity, 2, name, bean.address, bean.printerType);
                listener.onSuccess(2);
                listener.onFinish();
            }

            @Override
            public void onConnectFailure() {
                MPBluetoothManager.getBluetoothManager().setBtListener(null);
                listener.onFailure("蓝牙打印机连接失败,请检查打印机是否开启或是否被其它设备连接");
                listener.onFinish();
            }
        });
    }

    private static void connectWifi(final Activity activity, final PrinterBarcodeBean bean, final ConnectListener listener) {
        // A fresh SocketUtils is made for each call and used only for this test connection, which
        // runs on a new thread rather than the caller's.
        final SocketUtils utils = new SocketUtils();
        new Thread(new Runnable() {
            @Override
            public void run() {
                utils.connect(bean.ip, bean.port, new SocketUtils.SocketListener() {
                    @Override
                    public void onConnectSuccess() {
                        // The socket is closed straight away on success. Saving the printer and
                        // the success callbacks then run on the UI thread.
                        utils.disconnect();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Wifi printers are always saved under the fixed name, with the ip
                                // and port from the code.
                                MPPrinterUtils.addPrinterInfo(activity, "Wifi打印机", bean.ip, bean.port, bean.printerType);
                                listener.onSuccess(5);
                                listener.onFinish();
                            }
                        });
                    }

                    @Override
                    public void onConnectFailure() {
                        // onFailure is called on the socket thread, and only onFinish is posted to
                        // the UI thread.
                        listener.onFailure("Wifi打印机连接失败,请检查打印机是否开启或者当前设备是否与打印机属于同一个网络");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFinish();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    private static void connectCloud(final Activity activity, final PrinterBarcodeBean bean, final ConnectListener listener) {
        PrintProvider printProvider = MPPrintManager.getPrintManager().getPrintProvider();
        // A missing PrintProvider or HttpProvider fails the call without sending any check
        // request.
        HttpProvider httpProvider = printProvider == null ? null : printProvider.getHttpProvider();
        if (httpProvider == null) {
            listener.onFailure("云打印机验证失败");
            listener.onFinish();
            return;
        }
        httpProvider.checkPrinter(bean.privateCode, new PrinterCheckCallback() {
            @Override
            public void onCheckResult(final boolean success, final String errorMsg) {
                // Both check callbacks post to the UI thread. If the provider calls onCheckResult
                // before onCheckFinish, the posted runnables keep that order, so onFinish still
                // comes last.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // The cloud printer is saved by its private code only when the check
                            // succeeded. A failure passes the provider's error message through
                            // unchanged.
                            MPPrinterUtils.addCloudPrinterInfo(activity, bean.privateCode, bean.printerType);
                            listener.onSuccess(6);
                        } else {
                            listener.onFailure(errorMsg);
                        }
                    }
                });
            }

            @Override
            public void onCheckFinish() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish();
                    }
                });
            }
        });
    }
}
