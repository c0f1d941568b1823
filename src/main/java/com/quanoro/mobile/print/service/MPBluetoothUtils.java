package com.quanoro.mobile.print.service;

/**
 * Description: 打印机蓝牙连接工具
 * <br/>
 * Works on the printer service of MPBluetoothManager.
 */
public class MPBluetoothUtils {

    /**
     * 断开打印机的蓝牙连接
     */
    public static void disconnectDevice() {
        MPBluetoothManager.getBluetoothManager().getBluetoothService().stop();
    }

    /**
     * Connects the printer service to mac; listener receives the connection events. An address
     * that is not a valid MAC reports onConnectFailure.
     */
    public static void connectBPrint(String mac, MPBtListener listener) {
        MPBluetoothManager manager = MPBluetoothManager.getBluetoothManager();
        manager.setBtListener(listener);
        MPBluetoothService service = manager.getBluetoothService();
        service.connect(service.getDevByMac(mac));
    }
}
