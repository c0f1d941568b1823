package com.quanoro.mobile.print.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quanoro.mobile.print.bill.ui.bean.FieldData;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import me.box.plugin.printing.example.FlutterHost;

/** Opens the screens as the program does, for the screen tests. */
final class Screens {

    private Screens() {
    }

    /** Dart asks for a bill print with preview; returns the preview screen the plugin opens. */
    static Activity printBill(FlutterHost host) {
        Map<String, Object> args = new HashMap<>();
        args.put("billType", 1);
        args.put("billId", "B1");
        args.put("mdlId", "m1");
        args.put("printData", "{\"title\":\"销售单\",\"mdlId\":\"m1\",\"bodyData\":[],\"fieldsData\":["
                + "{\"groupName\":\"表头\",\"field\":\"customer\",\"caption\":\"客户\",\"type\":1},"
                + "{\"groupName\":\"表头\",\"field\":\"phone\",\"caption\":\"电话\",\"type\":1}]}");
        args.put("printWithoutPreview", 0);
        host.call("printBill", args);
        return start(host.nextStartedActivity());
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

    /** Starts the screen that this one opened last. */
    static <T extends Activity> T next(Activity from) {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** The arguments of the last request of this method to Dart, or null. */
    static String last(FlutterHost host, String method) {
        for (int i = host.requests.size() - 1; i >= 0; i--) {
            if (host.requests.get(i).method.equals(method)) {
                return String.valueOf(host.requests.get(i).arguments);
            }
        }
        return null;
    }

    /** The label of one field on a field selection screen. */
    static EditText label(View view, String field) {
        if (view instanceof EditText && view.getTag() instanceof FieldData
                && field.equals(((FieldData) view.getTag()).field)) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = label(((ViewGroup) view).getChildAt(i), field);
                if (found != null) return found;
            }
        }
        return null;
    }
}
