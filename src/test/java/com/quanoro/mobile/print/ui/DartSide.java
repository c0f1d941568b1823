package com.quanoro.mobile.print.ui;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import me.box.plugin.printing.PrintingPlugin;

/**
 * Plays the Flutter host and the Dart side for the screen tests: it attaches the plugin, sends
 * channel calls, records every call the plugin makes to Dart and answers it from a table (a method
 * with no answer is not implemented).
 */
class DartSide implements BinaryMessenger {
    final Map<String, String> answers = new HashMap<>();
    final List<MethodCall> calls = new ArrayList<>();
    private MethodChannel.MethodCallHandler handler;
    final PrintingPlugin plugin = new PrintingPlugin();

    DartSide(Activity host) {
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(this));
        plugin.onAttachedToActivity(new ActivityPluginBinding() {
            @Override
            public Activity getActivity() {
                return host;
            }

            @Override
            public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
            }

            @Override
            public void removeActivityResultListener(PluginRegistry.ActivityResultListener listener) {
            }
        });
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        this.handler = handler;
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        calls.add(call);
        String answer = answers.get(call.method);
        if (answer == null) {
            reply.notImplemented();
        } else {
            reply.success(answer);
        }
    }

    /** Sends a Dart call to the plugin and lets the main looper run. */
    void invoke(String method, Map<String, Object> args) {
        handler.onMethodCall(new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        });
        ShadowLooper.idleMainLooper();
    }

    /** Dart asks for a bill print with preview; returns the preview screen the plugin opens. */
    Activity printBill(Activity host) {
        Map<String, Object> args = new HashMap<>();
        args.put("billType", 1);
        args.put("billId", "B1");
        args.put("mdlId", "m1");
        args.put("printData", "{\"title\":\"销售单\",\"mdlId\":\"m1\",\"bodyData\":[],"
                + "\"fieldsData\":[{\"groupName\":\"表头\",\"field\":\"customer\",\"caption\":\"客户\",\"type\":1}]}");
        args.put("printWithoutPreview", 0);
        invoke("printBill", args);
        return start(org.robolectric.Shadows.shadowOf(host).getNextStartedActivity());
    }

    /** Starts the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The arguments of the last call of this method, or null. */
    String last(String method) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).method.equals(method)) {
                return String.valueOf(calls.get(i).arguments);
            }
        }
        return null;
    }
}
