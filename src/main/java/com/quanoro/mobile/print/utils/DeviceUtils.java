package com.quanoro.mobile.print.utils;

import android.os.Build;

public class DeviceUtils {

    /**
     * The built-in printer of a Sunmi device shows up as this paired Bluetooth device.
     */
    private static final String SUNMI_PRINTER_MAC = "00:11:22:33:44:55";

    public static boolean isSunmiDevice() {
        return "SUNMI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSunmiMac(String mac) {
        return SUNMI_PRINTER_MAC.equalsIgnoreCase(mac);
    }
}
