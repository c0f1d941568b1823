/*
 * Stores and reads single String, Integer, Boolean, Float or Long values in one private
 * SharedPreferences file. The typed put or get call is chosen from the runtime simple class name
 * of the value or default. clearData empties that whole file.
 */
package com.quanoro.mobile.print.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpfHelper {
    /**
     * 文件名
     */
    private static final String FILE_NAME = "mobile_print";

    /**
     * 设置参数
     */
    public static void setParam(Context ctx, String key, Object value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        // A null value deletes the key instead of storing anything and saves with the asynchronous
        // apply.
        if (value == null) {
            editor.remove(key);
            editor.apply();
            return;
        }
        // Dispatch is by simple class name, so only those five boxed types are stored; any other
        // type, such as Double, puts nothing yet still commits.
        String type = value.getClass().getSimpleName();
        if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        }
        // commit writes synchronously on the calling thread, unlike the apply used for removal and
        // clearing.
        editor.commit();
    }

    /**
     * 获取参数
     */
    public static Object getParam(Context ctx, String key, Object defaultObject) {
        // defaultObject must not be null, since its class selects the getter. An unsupported type
        // returns the default without reading the file.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if ("String".equals(type)) {
            return sp.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return defaultObject;
    }

    /**
     * 清除缓存数据
     */
    public static void clearData(Context ctx) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }
}
