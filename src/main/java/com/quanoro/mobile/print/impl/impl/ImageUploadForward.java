/*
 * Adapts a DataGetCallback to an UploadCallBack. Each string delivered is passed, together with
 * the wrapped callback, to ImageUploaderImpl.notifyFinish.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.provider.DataGetCallback;
import com.quanoro.mobile.print.provider.UploadCallBack;

public final class ImageUploadForward implements DataGetCallback {
    private final UploadCallBack callback;


    public ImageUploadForward(UploadCallBack callback) {
        this.callback = callback;
    }

    @Override
    public final void onDataGetted(String str) {
        ImageUploaderImpl.notifyFinish(callback,str);
    }
}
