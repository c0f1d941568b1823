/*
 * Stores an activity result code and Intent for the host, and leaves converting a result for a
 * request code into strings to subclasses. resultCode starts at 0 and intent at null.
 */
package com.quanoro.mobile.print.provider;

import android.content.Intent;

import java.util.ArrayList;

public abstract class IntentProvider {
    private int resultCode;
    private Intent intent;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public abstract ArrayList<String> resultToStringList(int requestCode,Intent intent);
}
