/*
 * Receives a fetched string; onError defaults to DataGetCallbackDefaults.
 */
package com.quanoro.mobile.print.provider;

public interface DataGetCallback {
    void onDataGetted(String string);
    default void onError(String errorMsg) {
        DataGetCallbackDefaults.onError(this, errorMsg);
    }
}
