/*
 * Formats epoch milliseconds as text, using the device's default time zone and locale.
 */
package com.quanoro.mobile.print.printer.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Date and time to the second, e.g. 2024-01-02 15:04:05.
     */
    public static String getTime(long millis) {
        return getTime(millis, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * A new SimpleDateFormat is built on each call, so threads never share one; a malformed
     * pattern throws IllegalArgumentException.
     */
    public static String getTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
