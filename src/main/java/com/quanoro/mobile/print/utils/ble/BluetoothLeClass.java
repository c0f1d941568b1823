/*
 * Holds at most one BluetoothGatt, together with the address it was opened for. connect() either
 * reconnects that gatt or closes it and opens a new one. The GATT callback starts service
 * discovery when the link comes up. It hands a successful discovery to the discover listener on
 * the main thread. The listener is expected to call setCharacteristicNotification, which sets the
 * local flag and writes the configuration descriptor. Only after that do changed values arrive in
 * onCharacteristicChanged.
 */
package com.quanoro.mobile.print.utils.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quanoro.mobile.print.service.MPBluetoothManager;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * Description: BLE 扫描枪(CT1602)连接
 * <br/>
 * Connects over GATT and discovers the services once connected; the discover listener then turns
 * on notifications. Each notified value is a scanned code and goes to MPBluetoothManager's read
 * listener. Listener calls run on the main thread.
 */
public class BluetoothLeClass {

    /**
     * 开启通知所写的描述符(Client Characteristic Configuration)
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Gets the gatt after a successful discovery, so it can pick the characteristic to call
     * setCharacteristicNotification or writeCharacteristic on.
     */
    public interface OnServiceDiscoverListener {
        void onServiceDiscover(BluetoothGatt gatt);
    }

    private final Context context;
    /**
     * GATT callbacks come in on a Bluetooth binder thread, so this main-looper handler is what
     * moves the discover listener onto the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by connect and cleared together with bluetoothDeviceAddress in close(). connect compares
     * that pair to decide whether to reuse the gatt.
     */
    private BluetoothGatt bluetoothGatt;
    private String bluetoothDeviceAddress;
    private OnServiceDiscoverListener onServiceDiscoverListener;

    public BluetoothLeClass(Context context) {
        this.context = context;
    }

    public void setOnServiceDiscoverListener(OnServiceDiscoverListener listener) {
        onServiceDiscoverListener = listener;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only a new connected state starts discovery. Disconnects are ignored and leave the
            // gatt open, so a later connect() to the same address can call bluetoothGatt.connect()
            // on it again.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            // The listener is read once into a local, so the posted runnable calls the listener
            // that was set at discovery time. A failed discovery or a missing listener ends here,
            // and then notifications are never turned on.
            final OnServiceDiscoverListener listener = onServiceDiscoverListener;
            if (status != BluetoothGatt.GATT_SUCCESS || listener == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onServiceDiscover(gatt);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value == null) return;
            // Bytes are decoded as UTF-8, and trim() strips surrounding whitespace and control
            // characters such as a trailing line break. A value that is blank after trimming is
            // dropped rather than posted as a code.
            String code = new String(value, StandardCharsets.UTF_8).trim();
            if (code.length() == 0) return;
            MPBluetoothManager.getBluetoothManager().postRead(code);
        }
    };

    /**
     * Starts a GATT connection to address, reusing the one to the same device. True means the
     * connection was started.
     */
    public boolean connect(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter, a missing context or a malformed address returns false before the
        // current gatt is touched.
        if (adapter == null || context == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        try {
            // Same address and an open gatt: the existing object reconnects, and its result is
            // returned as is.
            if (bluetoothGatt != null && address.equals(bluetoothDeviceAddress)) {
                return bluetoothGatt.connect();
            }
            // Only one gatt is held, so the previous one is closed before a different device is
            // opened.
            close();
            BluetoothDevice device = adapter.getRemoteDevice(address);
            // autoConnect is false, so this is a direct connection attempt and not a background
            // wait for the device.
            bluetoothGatt = device.connectGatt(context, false, gattCallback);
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
        // The address is stored even when connectGatt returned null. bluetoothGatt stays null in
        // that case, so the reuse branch is still skipped next time.
        bluetoothDeviceAddress = address;
        return bluetoothGatt != null;
    }

    /**
     * After this, getSupportedGattServices returns null, and the notification and write calls do
     * nothing until connect runs again.
     */
    private void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
            bluetoothDeviceAddress = null;
        }
    }

    /**
     * Null when no gatt is open. The list holds the discovered services, so it is only filled once
     * onServicesDiscovered has reported success.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (bluetoothGatt == null) return null;
        return bluetoothGatt.getServices();
    }

    /**
     * Two steps are needed. The local flag routes changes to onCharacteristicChanged, and the
     * descriptor write asks the device to send them. A characteristic without that descriptor only
     * gets the local flag.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothGatt == null) return;
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * The caller sets the value on the characteristic first. The write is queued on the open gatt,
     * and it does nothing when no gatt is open.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothGatt == null) return;
        bluetoothGatt.writeCharacteristic(characteristic);
    }
}
