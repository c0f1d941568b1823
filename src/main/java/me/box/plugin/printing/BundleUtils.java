/*
 * Converts between Java maps and Android Bundles in both directions. fromMap copies each entry
 * under its key's toString() and picks a typed Bundle setter from the value's runtime class,
 * throwing IllegalArgumentException for a class that has no branch. toMap reads every key back and
 * turns nested Bundles into maps recursively. The class holds no state and cannot be instantiated.
 */
package me.box.plugin.printing;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BundleUtils {
    private BundleUtils() {}

    /**
     * Map -> Bundle
     */
    public static Bundle fromMap(Map<?, ?> mapObj) {
        // A null map gives an empty Bundle, not null, so fromMap returns either a Bundle or
        // throws.
        Bundle bundle = new Bundle();
        if (mapObj == null) {
            return bundle;
        }
        for (Object key : mapObj.keySet()) {
            Object valueObj = mapObj.get(key);
            // Keys are stringified, so map keys with the same toString(), such as Integer 1 and
            // String "1", share one Bundle key, and the one met later in iteration overwrites the
            // earlier.
            String keyName = key.toString();
            // Branch order matters: an Integer stays an int and is never widened to long. Only the
            // listed types are accepted, so a Float or Short, for instance, falls through to the
            // final throw.
            if (valueObj instanceof Integer) {
                bundle.putInt(keyName, (Integer) valueObj);
            } else if (valueObj instanceof Boolean) {
                bundle.putBoolean(keyName, (Boolean) valueObj);
            } else if (valueObj instanceof Long) {
                bundle.putLong(keyName, (Long) valueObj);
            } else if (valueObj instanceof Double) {
                bundle.putDouble(keyName, (Double) valueObj);
            } else if (valueObj instanceof String) {
                bundle.putString(keyName, (String) valueObj);
            } else if (valueObj instanceof byte[]) {
                bundle.putByteArray(keyName, (byte[]) valueObj);
            } else if (valueObj instanceof int[]) {
                bundle.putIntArray(keyName, (int[]) valueObj);
            } else if (valueObj instanceof long[]) {
                bundle.putLongArray(keyName, (long[]) valueObj);
            } else if (valueObj instanceof double[]) {
                bundle.putDoubleArray(keyName, (double[]) valueObj);
            } else if (valueObj instanceof ArrayList) {
                ArrayList<Integer> integerArrayList = new ArrayList<>();
                ArrayList<String> stringArrayList = new ArrayList<>();
                ArrayList<CharSequence> charSequenceArrayList = new ArrayList<>();
                ArrayList<Parcelable> parcelableArrayList = new ArrayList<>();
                // Elements are sorted by runtime type, and String is tested before CharSequence so
                // plain strings land in the String list. Elements of any other type, including
                // null, are dropped.
                for (Object obj : (ArrayList<Object>)valueObj) {
                    if (obj instanceof Integer) {
                        integerArrayList.add((Integer) obj);
                    } else if (obj instanceof String) {
                        stringArrayList.add((String) obj);
                    } else if (obj instanceof CharSequence) {
                        charSequenceArrayList.add((CharSequence) obj);
                    } else if (obj instanceof Parcelable) {
                        parcelableArrayList.add((Parcelable) obj);
                    }

                }
                // all lists share one key, so only the one holding the elements is stored
                if (!integerArrayList.isEmpty()) {
                    bundle.putIntegerArrayList(keyName, integerArrayList);
                } else if (!stringArrayList.isEmpty()) {
                    bundle.putStringArrayList(keyName, stringArrayList);
                } else if (!charSequenceArrayList.isEmpty()) {
                    bundle.putCharSequenceArrayList(keyName, charSequenceArrayList);
                } else {
                    bundle.putParcelableArrayList(keyName, parcelableArrayList);
                }
            } else if (valueObj instanceof Map) {
                // Nested maps are stored whole through putSerializable and are not converted to
                // nested Bundles.
                bundle.putSerializable(keyName, (Serializable) valueObj);
            } else if (valueObj == null) {
                // A null value still records the key, as a null String.
                bundle.putString(keyName, null);
            } else {
                throw new IllegalArgumentException("不支持的数据类型：" + valueObj.getClass());
            }
        }
        return bundle;
    }

    /**
     * Bundle -> Map
     */
    public static Map<String, Object> toMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Only nested Bundles are converted to maps; every other value, including lists
                // and arrays, goes into the result as Bundle.get returns it.
                if (value instanceof Bundle) {
                    value = BundleUtils.toMap((Bundle) value);
                }
                map.put(key, value);
            }
        }
        return map;
    }
}
