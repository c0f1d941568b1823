/*
 * Unboxes a Byte array into a byte array. Null gives null, empty gives a new empty array, and a
 * null element throws NullPointerException.
 */
package com.quanoro.mobile.print.utils;

public class ArrayUtils {

    public static byte[] toPrimitive(Byte[] array) {
        if (array == null) {
            return null;
        } else if (array.length == 0) {
            return new byte[0];
        }
        final byte[] result = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }
}
