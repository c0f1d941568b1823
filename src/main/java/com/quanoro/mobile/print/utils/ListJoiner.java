/*
 * Joins a list of strings with a separator by handing both to String.join.
 */
package com.quanoro.mobile.print.utils;

import java.util.List;

public class ListJoiner {

    /**
     * ["a","b","c"] joined by "," gives "a,b,c".
     */
    public static String join(String separator, List<String> list) {
        return String.join(separator, list);
    }
}
