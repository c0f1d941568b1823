/*
 * Static helpers for barcode printing: checking short numeric codes, mapping a format key to a
 * ZXing BarcodeFormat and to its display label, and converting between strings, hex text and
 * bytes. hexStringToBytes relies on charToByte for each digit.
 */
package com.quanoro.mobile.print.printer.util;

import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;

public final class CodeFormatUtils {

    //禁止实例化
    private CodeFormatUtils() {
    }

    /**
     * Returns the digit's index in the uppercase hex alphabet, so 'B' gives 11. Lowercase or
     * non-hex characters give -1, so callers uppercase first.
     */
    public static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }


    /**
     * True only for non-empty text made of digits and spaces that is shorter than 15 characters.
     * "12 34" passes; a 15-digit string or "12A" fails.
     */
    public static boolean checkCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        for (char c :
                code.toCharArray()) {
            if ((c >= '0' && c <= '9') || c == ' ') {
            } else {
                return false;
            }
        }
        if (code.length() < 15) {
            return true;
        }
        return false;
    }

    /**
     * "93" and "EAN13" select their own formats; "128" and every other key fall back to CODE_128.
     * A null key throws NullPointerException from the string switch.
     */
    public static BarcodeFormat getCodeFormat(String codeLibFormat){
        BarcodeFormat barcodeFormat;
        switch (codeLibFormat){
            case "93":
                barcodeFormat = BarcodeFormat.CODE_93;
                break;
            case "EAN13":
                barcodeFormat = BarcodeFormat.EAN_13;
                break;
            case "128":
            default:
                barcodeFormat = BarcodeFormat.CODE_128;
                break;
        }
        return barcodeFormat;
    }

    /**
     * Uses the same key mapping as getCodeFormat, so the label always matches the format chosen
     * there.
     */
    public static String getCodeFormatStr(String codeLibFormat){
        String codeStr;
        switch (codeLibFormat){
            case "93":
                codeStr = "CODE 93";
                break;
            case "EAN13":
                codeStr = "EAN 13";
                break;
            case "128":
            default:
                codeStr = "CODE 128";
                break;
        }
        return codeStr;
    }

    /**
     * Null, empty or odd-length input yields an empty array. Each pair of digits forms one byte,
     * high digit first: "1a" becomes "1A", giving (1 << 4) | 10 = 26.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals( "")) {
            return new byte[0];
        }
        if (hexString.length() % 2 != 0){
            return new byte[0];
        }
        // Uppercasing lets lowercase digits pass charToByte.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * 字符串转换成十六进制字符串
     */
    public static String string2HexStr(String str) {
        String str16 = "0123456789ABCDEF";
        char[] hexs = str16.toCharArray();
        // Encodes with the platform default charset, so a multi-byte character produces several
        // hex pairs.
        byte[] bytes = str.getBytes();
        StringBuilder sb = new StringBuilder();
        int bit;
        for (byte aByte : bytes) {
            // Masking before the shift keeps the sign bits out of the index. Byte -28 (0xE4) gives
            // 0xE0 >> 4 = 14, so the output is "E4".
            bit = (aByte & 0x0F0) >> 4;
            sb.append(hexs[bit]);
            bit = aByte & 0x0F;
            sb.append(hexs[bit]);
        }
        return sb.toString().trim();
    }


}
