/*
 * Static fallback for data-callback errors: it only prints the message to standard output.
 */
package com.quanoro.mobile.print.provider;

public final class DataGetCallbackDefaults {

    public static void onError(DataGetCallback callback, String errorMessage) {
        System.out.println("errorMessage: " + errorMessage);
    }
}
