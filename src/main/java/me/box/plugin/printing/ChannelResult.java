/*
 * Adapts MethodChannel.Result so subclasses implement only onSuccess and always receive a String:
 * strings pass through unchanged, anything else becomes JSON via Gson, and error and
 * notImplemented do nothing.
 */
package me.box.plugin.printing;

import com.google.gson.Gson;

import io.flutter.plugin.common.MethodChannel;

/**
 * 这个类主要是用来省略`notImplemented`与`error`回调
 */
public abstract class ChannelResult implements MethodChannel.Result {

    public abstract void onSuccess(String result);

    @Override
    public void success(Object result) {
        // Non-String results are passed through Gson so onSuccess receives a String.
        String resultString = result instanceof String ? (String)result : new Gson().toJson(result);
        onSuccess(resultString);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {

    }

    @Override
    public void notImplemented() {

    }
}
