/*
 * Static no-op defaults for the three print callback events; each method ignores its arguments and
 * returns at once.
 */
package com.quanoro.mobile.print.provider;

public final class PrintCallbackDefaults {

    public static void onPrintError(PrintCallback callback, int errorCode, String response) {

    }

    public static void onPrintFinishTimes(PrintCallback callback, int times) {

    }

    public static void onPrintSuccess(PrintCallback callback) {

    }
}
