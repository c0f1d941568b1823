package com.quanoro.mobile.print.service;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quanoro.mobile.print.bean.PrinterBean;
import com.quanoro.mobile.print.receiver.NewLandReceiver;
import com.quanoro.mobile.print.receiver.PdaReceiver;
import com.quanoro.mobile.print.utils.MPPrinterUtils;
import com.quanoro.mobile.print.utils.SpfHelper;
import com.quanoro.mobile.print.utils.ble.BluetoothLeClass;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Description: 蓝牙管理器
 * <br/>
 * Keeps one MPBluetoothService for printers (type 0) and one for the scanner gun (any other
 * type), so a print job that drops the printer link leaves the gun connected. Scanned codes from
 * the gun, the BLE gun and the PDA broadcasts all go to the read listener.
 */
public class MPBluetoothManager {

    private static MPBluetoothManager bluetoothManager;

    private MPBluetoothService printerService;
    private MPBluetoothService scannerService;
    private BluetoothLeClass ble;
    private volatile MPBtListener readBtListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Application context, taken from the init calls; BLE and the scan receivers need it.
     */
    private Context context;
    /**
     * The context the scan receivers are registered on, so they are registered once.
     */
    private Context receiversContext;

    private MPBluetoothManager() {
    }

    public static synchronized MPBluetoothManager getBluetoothManager() {
        if (bluetoothManager == null) {
            bluetoothManager = new MPBluetoothManager();
        }
        return bluetoothManager;
    }

    /**
     * 打印机使用的蓝牙服务
     */
    public MPBluetoothService getBluetoothService() {
        return getService(0);
    }

    /**
     * 0 gives the printer service, any other type the scanner-gun service; l receives its
     * connection events from now on.
     */
    public MPBluetoothService getBluetoothService(MPBtListener l, int type) {
        MPBluetoothService service = getService(type);
        service.setListener(l);
        return service;
    }

    private synchronized MPBluetoothService getService(int type) {
        if (type == 0) {
            if (printerService == null) printerService = new MPBluetoothService(0);
            return printerService;
        }
        if (scannerService == null) scannerService = new MPBluetoothService(type);
        return scannerService;
    }

    /**
     * Whether the printer or the scanner-gun service is now connecting to device.
     */
    public boolean isConnecting(BluetoothDevice device) {
        return getService(0).isConnecting(device) || getService(1).isConnecting(device);
    }

    /**
     * BLE 扫描枪(CT1602)的连接工具
     */
    public synchronized BluetoothLeClass getBle() {
        if (ble == null) {
            ble = new BluetoothLeClass(context);
        }
        return ble;
    }

    /**
     * Sets the listener for the printer service's connection events (null removes it).
     */
    public void setBtListener(MPBtListener l) {
        getBluetoothService().setListener(l);
    }

    public MPBtListener getReadBtListener() {
        return readBtListener;
    }

    public void setReadBtListener(MPBtListener l) {
        readBtListener = l;
    }

    /**
     * Hands a code that a gun read to the read listener, on the main thread.
     */
    public void postRead(final String code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MPBtListener l = readBtListener;
                if (l != null) {
                    l.onRead(code);
                }
            }
        });
    }

    private synchronized void setContext(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
    }

    /**
     * 初始化Bluetooth打印机: creates the printer service and, after a restart, loads the saved
     * printers into MPPrinterUtils' list, which the print queue reads its Bluetooth printers from.
     */
    public void initPrinters(Context ctx) {
        setContext(ctx);
        getBluetoothService();
        if (!MPPrinterUtils.isPrinterConnected()) {
            ArrayList<PrinterBean> saved = MPPrinterUtils.getPrinterInfo(ctx);
            if (saved != null) {
                MPPrinterUtils.setPrinterInfo(saved);
            }
        }
    }

    /**
     * 初始化扫描枪(CT1602 BLE)
     */
    public void initCT80Scanner(Activity activity) {
        setContext(activity);
        getBle();
    }

    /**
     * Registers the PDA scan receivers once and reconnects the last gun saved under
     * MPPrinterUtils.SCANNER_CACHE_PATH, unless it is connected already.
     */
    public void initScanners(Activity activity) {
        setContext(activity);
        registerReceivers();
        final Context ctx = context;
        final String mac = (String) SpfHelper.getParam(ctx, MPPrinterUtils.SCANNER_CACHE_PATH, "");
        if (TextUtils.isEmpty(mac)) return;
        MPBluetoothService service = getService(1);
        if (service.isConnected() || !service.isBTopen()) return;
        final BluetoothDevice device = service.getDevByMac(mac);
        if (device == null) return;
        final String name = device.getName();
        if (name != null && name.startsWith("CT1602")) {
            final BluetoothLeClass gun = getBle();
            // 连接界面没打开时，自己打开扫码数据(fff4)的通知
            gun.setOnServiceDiscoverListener(new BluetoothLeClass.OnServiceDiscoverListener() {
                @Override
                public void onServiceDiscover(BluetoothGatt gatt) {
                    for (BluetoothGattService gattService : gatt.getServices()) {
                        BluetoothGattCharacteristic data = gattService.getCharacteristic(UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"));
                        if (data != null) gun.setCharacteristicNotification(data, true);
                    }
                }
            });
            if (gun.connect(mac)) {
                MPPrinterUtils.setPrinterInfo(ctx, 4, name, mac, 0);
            }
            return;
        }
        service.setListener(new MPBtListener() {
            @Override
            public void onConnected() {
                MPPrinterUtils.setPrinterInfo(ctx, 4, name, mac, 0);
            }
        });
        service.connect(device);
    }

    private synchronized void registerReceivers() {
        if (context == null || receiversContext == context) return;
        receiversContext = context;
        IntentFilter pdaFilter = new IntentFilter();
        pdaFilter.addAction("com.barcode.sendBroadcast");
        pdaFilter.addAction("android.intent.action.SCANRESULT");
        pdaFilter.addAction("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED");
        pdaFilter.addAction("android.intent.ACTION_DECODE_DATA");
        // NewLand 的广播只交给 NewLandReceiver，免得同一个条码回调两次
        IntentFilter newLandFilter = new IntentFilter("nlscan.action.SCANNER_RESULT");
        // The scans come from the device's scanner app, so the receivers are exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(new PdaReceiver(), pdaFilter, Context.RECEIVER_EXPORTED);
            context.registerReceiver(new NewLandReceiver(), newLandFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(new PdaReceiver(), pdaFilter);
            context.registerReceiver(new NewLandReceiver(), newLandFilter);
        }
    }
}
