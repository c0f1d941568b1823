package com.quanoro.mobile.print.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanoro.mobile.print.service.MPBluetoothManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Answers the pairing request of the device that this app is connecting to by setting a fixed PIN
 * on it. Any other device's request goes on to the system, which asks the user.
 */
public class BluetoothConnectActivityReceiver extends BroadcastReceiver {

    // 可以设置配对的pin码，自动输入pin码
    private void setPin(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice,
                        String str) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Looked up by reflection as setPin(byte[]) on the device's runtime class; if the method
        // is absent, NoSuchMethodException reaches the caller.
        Method removeBondMethod = btClass.getDeclaredMethod("setPin",
                new Class[]{byte[].class});

        removeBondMethod.invoke(btDevice, new Object[]{str.getBytes()});

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals(
                "android.bluetooth.device.action.PAIRING_REQUEST")) {
            BluetoothDevice btDevice = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (btDevice == null || !MPBluetoothManager.getBluetoothManager().isConnecting(btDevice)) {
                return;
            }

            // abortBroadcast keeps lower-priority receivers from getting this ordered broadcast.
            // Every failure here is only printed.
            try {
                // 1.终止有序广播
                abortBroadcast();
                // 2.调用setPin方法进行配对...
                String str = "PIN码";
                setPin(btDevice.getClass(), btDevice, str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
