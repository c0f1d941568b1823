/*
 * Uploads an image file by sending its path and an empty name to the plugin's uploadImage method;
 * notifyFinish passes the raw reply string straight to the callback's onFinish, and nothing is
 * reported when the callback is null.
 */
package com.quanoro.mobile.print.impl.impl;

import com.quanoro.mobile.print.provider.ImageProvider;
import com.quanoro.mobile.print.provider.UploadCallBack;
import com.google.gson.Gson;

import java.util.HashMap;

import me.box.plugin.printing.PrintingPlugin;

public class ImageUploaderImpl implements ImageProvider.ImageUploader {
    static void notifyFinish(UploadCallBack callBack, String result) {
        if (callBack != null) {
            callBack.onFinish(result);
        }
    }

    @Override
    public void upload(String filePath, UploadCallBack callBack) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("path", filePath);
        dataMap.put("name", "");
        PrintingPlugin.getInstance().callMethod("uploadImage", new Gson().toJson(dataMap), new ImageUploadForward(callBack));
    }
}
