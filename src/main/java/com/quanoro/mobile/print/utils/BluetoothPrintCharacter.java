/*
 * Holds the GBK charset name used for printer text and the box-drawing strings used for table
 * borders. setCharType() swaps all eleven border strings between the heavy set (type 1) and the
 * light set (any other value). They are mutable static fields, so the choice applies to every
 * later reader in the process until it is set again.
 */
package com.quanoro.mobile.print.utils;

public class BluetoothPrintCharacter {
    public static final String ENCODING_NAME = "GBK";
    static final String SEPARATOR = "-";

    /**
     * The defaults are the light set, the same one setCharType() picks for any value but 1, and
     * mCharType starts at 0.
     */
    public static String VERTICAL_LINE_SYMBOL = "\u2502";
    public static String HORIZONTALLY_LINE_SYMBOL = "\u2500";

    public static String START_LEFT_SYMBOL = "\u250C";
    public static String MIDDLE_LEFT_SYMBOL = "\u251C";
    public static String END_LEFT_SYMBOL = "\u2514";
    public static String START_RIGHT_SYMBOL = "\u2510";
    public static String MIDDLE_RIGHT_SYMBOL = "\u2524";
    public static String END_RIGHT_SYMBOL = "\u2518";

    public static String TOP_SYMBOL = "\u252C";
    public static String CROSS_SYMBOL = "\u253C";
    public static String BOTTOM_SYMBOL = "\u2534";

    private static int mCharType;  //1: 粗体，其他: 正常体

    public static int getCharType() {
        return mCharType;
    }

    /**
     * Call this before building text that uses the symbols; strings built earlier keep the old
     * characters.
     */
    public static void setCharType(int charType) {
        mCharType = charType;
        if (charType == 1) {
            START_LEFT_SYMBOL = "\u250F";
            END_LEFT_SYMBOL = "\u2517";
            START_RIGHT_SYMBOL = "\u2513";
            END_RIGHT_SYMBOL = "\u251B";
            HORIZONTALLY_LINE_SYMBOL = "\u2501";
            VERTICAL_LINE_SYMBOL = "\u2503";
            MIDDLE_LEFT_SYMBOL = "\u2523";
            MIDDLE_RIGHT_SYMBOL = "\u252B";
            TOP_SYMBOL = "\u2533";
            BOTTOM_SYMBOL = "\u253B";
            CROSS_SYMBOL = "\u254B";
        } else {
            START_LEFT_SYMBOL = "\u250C";
            END_LEFT_SYMBOL = "\u2514";
            START_RIGHT_SYMBOL = "\u2510";
            END_RIGHT_SYMBOL = "\u2518";
            HORIZONTALLY_LINE_SYMBOL = "\u2500";
            VERTICAL_LINE_SYMBOL = "\u2502";
            MIDDLE_LEFT_SYMBOL = "\u251C";
            MIDDLE_RIGHT_SYMBOL = "\u2524";
            TOP_SYMBOL = "\u252C";
            BOTTOM_SYMBOL = "\u2534";
            CROSS_SYMBOL = "\u253C";
        }
    }
}
