/*
 * Static constants for print code: one string prefix and three integer text sizes.
 */
package com.quanoro.mobile.print.utils;

public class PrintConstants {

    public static final String MULTIPLE_FIELD_PREFIX  = "multiple";

    public static final int TEXTSIZE_12 = 12;
    public static final int TEXTSIZE_14 = 14;
    public static final int TEXTSIZE_16 = 16;



}
