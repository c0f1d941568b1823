/*
 * Callback told when an upload finishes, identified by a tag string.
 */
package com.quanoro.mobile.print.provider;

public interface UploadCallBack {
    void onFinish(String tag);

}
