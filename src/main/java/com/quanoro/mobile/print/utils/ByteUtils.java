/*
 * Measures and cuts printer text by width, counted in GBK bytes or in weighted characters, and
 * tests whether table rows, column captions or headers have anything to print. getDataSize() is
 * the width measure. Both getString() variants drop one character at a time from the end until the
 * text fits, then return the fitted part with the remainder, so long text can be spread over
 * several lines.
 */
package com.quanoro.mobile.print.utils;

import android.text.TextUtils;

import com.quanoro.mobile.print.bill.bean.Column;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class ByteUtils {
    //字节列表转字符串
    public static String bytesToString(List<Byte> list) {
        // An empty list gives ""; a null list throws, because size() is called outside any null
        // check.
        try {
            if (list.size() > 0) {
                byte[] bytes = ArrayUtils.toPrimitive(list.toArray(new Byte[list.size()]));
                return new String(bytes, BluetoothPrintCharacter.ENCODING_NAME);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    //截取
    public static String getCutString(String str, int size) {
        // Gives "" for empty text or size ≤ 0, and the text unchanged if its GBK length fits.
        // Otherwise it gives the longest prefix that fits plus "...", which can run three bytes
        // past size. Example: "打印机" is 6 GBK bytes; with size 4 it becomes "打印...".
        String text = "";
        if (TextUtils.isEmpty(str)) return text;
        if (size <= 0) return text;

        try {
            byte[] bytes = str.getBytes(BluetoothPrintCharacter.ENCODING_NAME);
            //字符长度小于允许的长度，不做处理
            if (bytes.length <= size) return str;

            String srcText = str;
            while (true) {
                bytes = srcText.getBytes(BluetoothPrintCharacter.ENCODING_NAME);
                if (bytes.length > size) {
                    srcText = srcText.substring(0, srcText.length() - 1);
                } else {
                    text = new String(bytes, BluetoothPrintCharacter.ENCODING_NAME);
                    srcText = text;
                    break;
                }
            }
            return srcText + "...";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    public static int getDataSize(String text, int charCount, double enlarge) throws UnsupportedEncodingException {
        // An enlarge of 0 counts as 2, which measures GBK bytes × charCount: "A打" gives 3 × 1 = 3.
        // Any other enlarge weights each char, counting charCount × enlarge for chars of 128 or
        // above and charCount for the rest, then rounds up. "A打" with charCount 1 and enlarge 1.5
        // gives ceil(2.5) = 3.
        if (enlarge == 0) enlarge = 2;
        if (enlarge == 2) {
            return text.getBytes(BluetoothPrintCharacter.ENCODING_NAME).length * charCount;
        }
        // This empty check only guards the weighted path; null text on the byte path throws at
        // getBytes().
        if (TextUtils.isEmpty(text)) return 0;
        double length = 0;
        char[] chars = text.toCharArray();
        for (char aChar : chars) {
            double i = aChar >> 7;
            if (i != 0) {
                length += charCount * enlarge;
            } else {
                //半角按一个字符计
                length += charCount;
            }
        }
        return (int) Math.ceil(length);
    }

    /**
     * 截取字符串的格式
     *
     * @param src       源字符串
     * @param maxLength 允许的最大长度
     * @param enlarge   字体调整倍数，0 按 2（正常）处理
     * @return 截取的部分和剩余的部分
     */
    public static String[] getString(String src, int maxLength, double enlarge) {
        // Returns [fit, rest]. Example: "打印机A" with maxLength 5 and enlarge 0 measures 7; dropping
        // A gives 6, and dropping 机 gives 4, so the result is ["打印", "机A"]. The loop always ends,
        // because an empty prefix measures 0, which is below any positive maxLength.
        String[] strings = new String[2];

        if (TextUtils.isEmpty(src)) {
            strings[0] = "";
            strings[1] = "";
            return strings;
        }

        if (maxLength <= 0) {
            strings[0] = "";
            strings[1] = "";
            return strings;
        }

        try {
            byte[] bytes;
            int length = getDataSize(src, 1, enlarge);
            //字符长度小于允许的长度，不做处理
            if (length <= maxLength) {
                strings[0] = src;
                strings[1] = "";
            } else {
                String sourceText = src;
                bytes = sourceText.getBytes(BluetoothPrintCharacter.ENCODING_NAME);
                int byteSize = getDataSize(sourceText, 1, enlarge);
                while (true) {
                    if (byteSize > maxLength) {
                        sourceText = sourceText.substring(0, sourceText.length() - 1);
                        bytes = sourceText.getBytes(BluetoothPrintCharacter.ENCODING_NAME);
                        byteSize = getDataSize(sourceText, 1, enlarge);
                    } else {
                        break;
                    }
                }
                strings[0] = new String(bytes, BluetoothPrintCharacter.ENCODING_NAME);
                // The rest starts after as many chars as the fitted part holds.
                strings[1] = src.substring(strings[0].length(), src.length());
                // When not even the first character fits, the rest is cleared too, so the text is
                // dropped rather than returned whole.
                if (TextUtils.isEmpty(strings[0])) {
                    if (!TextUtils.isEmpty(strings[1])) strings[1] = "";
                }
            }
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, any slot not yet set stays null.
            e.printStackTrace();
        }
        return strings;
    }

    /**
     * Cuts the same way as above, but isChinese doubles every width, and nothing is cleared when
     * no character fits, so rest is then the whole string. Example: "AB" with maxLength 3,
     * isChinese and enlarge 2 measures 4 > 3; "A" measures 2, giving ["A", "B"].
     */
    public static String[] getString(String str, int maxLength, boolean isChinese, double enlarge) {
        String[] strings = new String[2];

        if (TextUtils.isEmpty(str)) {
            strings[0] = "";
            strings[1] = "";
            return strings;
        }

        if (maxLength <= 0) {
            strings[0] = "";
            strings[1] = "";
            return strings;
        }

        int charCount = 1;
        if (isChinese) charCount = 2;

        try {
            byte[] bytes;
            int length = ByteUtils.getDataSize(str, charCount, enlarge);
            //字符长度小于允许的长度，不做处理
            if (length <= maxLength) {
                strings[0] = str;
                strings[1] = "";
            } else {
                String s = str;
                bytes = s.getBytes(BluetoothPrintCharacter.ENCODING_NAME);
                int byteSize = ByteUtils.getDataSize(s, isChinese ? 2 : 1, enlarge);
                while (true) {
                    if (byteSize > maxLength) {
                        s = s.substring(0, s.length() - 1);
                        bytes = s.getBytes(BluetoothPrintCharacter.ENCODING_NAME);
                        byteSize = ByteUtils.getDataSize(s, isChinese ? 2 : 1, enlarge);
                    } else {
                        break;
                    }
                }
                strings[0] = new String(bytes, BluetoothPrintCharacter.ENCODING_NAME);
                strings[1] = str.substring(strings[0].length(), str.length());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strings;
    }

    public static boolean shouldCutBody(HashMap<String, String> item, List<Column> topColumns) {
        // An empty_flag of "1" forces true and is removed, so a second call on the same map falls
        // through to the column test.
        if (TextUtils.equals(item.get("empty_flag"), "1")) {
            item.remove("empty_flag");
            return true;
        }
        // Otherwise the result is true when any top column's field has a non-empty value; no
        // columns gives false.
        for (Column column : topColumns) {
            if (!TextUtils.isEmpty(item.get(column.field))) return true;
        }
        return false;
    }

    public static boolean shouldCutColumns(List<Column> top) {
        for (int i = 0; i < top.size(); i++) {
            if (!TextUtils.isEmpty(top.get(i).caption)) return true;
        }
        return false;
    }

    public static boolean shouldCutHeader(List<Column> header) {
        for (int i = 0; i < header.size(); i++) {
            Column column = header.get(i);
            // Concatenation turns null into "null", so a column whose caption and data are both
            // null still counts as non-empty.
            if (!TextUtils.isEmpty(column.caption + column.data)) return true;
        }
        return false;
    }
}
