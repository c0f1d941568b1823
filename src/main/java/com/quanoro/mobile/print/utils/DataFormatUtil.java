/*
 * Turns numbers and user-typed numeric strings into display text and parsed values. The display
 * methods send doubles, floats and strings through NumberFormat with grouping off and a cap on
 * fraction digits. The rounding methods go through BigDecimal with half-up rounding on the
 * number's decimal string. Several string methods first clean their input with handleValue, which
 * keeps one leading minus sign and only the first decimal point. Most parse methods fall back to
 * zero or a caller default instead of throwing. getPer3GroupData adds thousands separators, and
 * wipeZeroData rounds to whole units or tenths.
 */
package com.quanoro.mobile.print.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * @Title: DataFormatUtil.java
 * @Description: 格式化工具类（如double转化成保留小数字符串）
 */
public class DataFormatUtil {

    /**
     * double 不是科学计数法得浮点数字符串
     *
     * @param d        参数
     * @param decimals 小数位数
     * @return 格式化后得字符串
     */
    public static String getDecimalFloat(double d, int decimals) {
        // Zero, including -0.0, returns "0" at once, so a negative zero never prints as "-0".
        if (d == 0) return "0";
        String s = String.valueOf(d);
        // Scientific notation is replaced by the exact plain expansion of the binary value, e.g.
        // 1.0E10 becomes "10000000000", which has no point and is returned as is just below.
        if (s.contains("E"))
            s = new BigDecimal(d).toPlainString();
        // For finite values, String.valueOf always writes a point, so only such a large plain
        // expansion lacks one. A value like 3.0 still goes to the formatter and prints as "3".
        if (!s.contains("."))
            return s;
        // The formatter follows the default locale, so the separator may be a comma. With no
        // minimum fraction digits, trailing zeros are dropped: 1.50 with 2 decimals gives "1.5".
        // It uses the formatter's own rounding, half-even for DecimalFormat, so 2.5 with 0
        // decimals gives "2".
        NumberFormat f = NumberFormat.getInstance();
        f.setGroupingUsed(false);
        f.setMaximumFractionDigits(decimals);
        return f.format(d);
    }

    /**
     * foat 不是科学计数法得浮点数字符串
     *
     * @param d        参数
     * @param decimals 小数位数
     * @return 格式化后得字符串
     */
    public static String getDecimalFloat(float d, int decimals) {
        if (d == 0) return "0";
        String s = String.valueOf(d);
        if (s.contains("E"))
            s = new BigDecimal(d).toPlainString();
        if (!s.contains("."))
            return s;
        // Widening through the float's decimal string keeps 0.1f as 0.1, where a plain cast would
        // give 0.10000000149011612.
        double data = Double.parseDouble(String.valueOf(d));
        NumberFormat f = NumberFormat.getInstance();
        f.setGroupingUsed(false);
        f.setMaximumFractionDigits(decimals);
        return f.format(data);
    }

    /**
     * String 不是科学计数法得浮点数字符串
     *
     * @param d        参数
     * @param decimals 小数位数
     * @return 格式化后得字符串
     */
    public static String getDecimalFloat(String d, int decimals) {
        // Null or empty text yields "0". Text without a point is returned unchanged, even when it
        // is not a number, such as "-".
        if (TextUtils.isEmpty(d))
            return "0";
        if (!d.contains("."))
            return d;
        d = handleValue(d);
        // Rounds half up. getFloatString then keeps at most 4 fraction digits, so decimals above 4
        // have no effect. Example: "1.2.5" becomes "1.25", and with 1 decimal it gives "1.3".
        return getFloatString(new BigDecimal(d).setScale(decimals, RoundingMode.HALF_UP).doubleValue());
    }

    /**
     * @param d        参数
     * @param decimals 小数位数
     * @return 格式化后得字符串
     */
    public static String getDecimalFloatWithRMBFlag(double d, int decimals) {
        // Rounds half up on the decimal string first, so 2.345 with 2 decimals becomes 2.35 and
        // the formatter's rounding no longer matters. The result is "¥2.35", and a negative value
        // gives "¥-1.5".
        double data = parseDouble(d, decimals);
        if (data == 0) return "¥" + "0";
        String s = String.valueOf(data);
        if (s.contains("E"))
            s = new BigDecimal(data).toPlainString();
        if (!s.contains("."))
            return "¥" + s;
        NumberFormat f = NumberFormat.getInstance();
        f.setGroupingUsed(false);
        f.setMaximumFractionDigits(decimals);
        return "¥" + f.format(data);
    }

    /**
     * double参数，最大小数位数4
     *
     * @param d 参数
     * @return 格式化后得字符串
     */
    public static String getFloatString(double d) {
        // Keeps at most four fraction digits with the formatter's default rounding, so 1.23456
        // prints as "1.2346" and 5.0 as "5".
        NumberFormat f = NumberFormat.getInstance();
        f.setGroupingUsed(false);
        f.setMaximumFractionDigits(4);
        String s = f.format(d);
        if (s.endsWith(".0"))
            s = s.substring(0, s.lastIndexOf("."));
        return s;
    }

    /**
     * foat参数，最大小数位数4
     *
     * @param d 参数
     * @return 格式化后得字符串
     */
    public static String getFloatString(float d) {
        // Widened through the decimal string as in the float getDecimalFloat, so 0.1f prints as
        // "0.1".
        double data = Double.parseDouble(String.valueOf(d));
        NumberFormat f = NumberFormat.getInstance();
        f.setGroupingUsed(false);
        f.setMaximumFractionDigits(4);
        String s = f.format(data);
        if (s.endsWith(".0"))
            s = s.substring(0, s.lastIndexOf("."));
        return s;
    }


    /**
     * 整数部分每三位用逗号分隔
     */
    public static String getPer3GroupData(String value) {
        // The fraction, point included, is split off and reattached untouched. A null value throws
        // here.
        String other = "";
        boolean hasPoint = value.contains(".");
        if (hasPoint) { // 不为空 从.开始截取
            int num = value.indexOf(".");
            other = value.substring(num);
            value = value.substring(0, num);
        }
        String minus = "";
        // Only one leading minus is set aside, so it never occupies a digit slot in a group.
        if (value.startsWith("-")) {
            minus = "-";
            value = value.substring(1);
        }
        StringBuilder stringBuilder = new StringBuilder();

        ArrayList<String> arrayList = new ArrayList<>();
        int length = value.length();
        // Digits are cut from the right in threes and inserted at the front of the list.
        // "-1234567.89" leaves "1234567", cuts "567" then "234", keeps "1", and returns
        // "-1,234,567.89".
        while (length > 3) {
            String val = value.substring(length - 3, length);
            value = value.substring(0, length - 3);
            arrayList.add(0, val);// 把截取数据放到集合里
            length = value.length();
        }
        if (value.length() > 0) {
            arrayList.add(0, value); // 把截取不操作3的数据放入集合把数据放到集合第一个
        }
        // 将集合中的数据组装到stringBuilder中
        for (int j = 0; j < arrayList.size(); j++) {
            stringBuilder.append(arrayList.get(j));
            if (j < arrayList.size() - 1) {
                stringBuilder.append(",");
            }
        }
        return minus + stringBuilder.toString() + other;
    }


    /**
     * 数据处理：去掉多余的负号和小数点
     */
    private static String handleValue(String str) {
        // Keeps a leading minus and deletes every later minus. When the first character is not a
        // minus, nothing is removed, so "1-2" stays as it is.
        if (str.startsWith("-")) {
            str = "-" + str.substring(1).replaceAll("-", "");
        }
        // Keeps the first point and deletes the rest: "-1-2.3.4" becomes "-12.34".
        if (str.contains(".")) {
            int index = str.indexOf(".") + 1;
            String afterStr = str.substring(index);
            afterStr = afterStr.replaceAll("\\.", "");
            str = str.substring(0, index) + afterStr;
        }
        return str;
    }

    /**
     * 数据四舍五入
     */
    public static float parseDecimalFloat(String d, int round) {
        // Text without a point skips cleanup and goes straight to Float.parseFloat, which throws
        // NumberFormatException on text like "-". Otherwise "2.3.45" is cleaned to "2.345" and
        // gives 2.35 at 2 places.
        if (TextUtils.isEmpty(d))
            return 0.0f;
        if (!d.contains("."))
            return Float.parseFloat(d);
        d = handleValue(d);
        return new BigDecimal(d).setScale(round, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * 数据四舍五入
     */
    public static double parseDouble(double d, int round) {
        // Rounding the decimal string, not the exact binary value, makes 2.675 round to 2.68 at
        // two places. new BigDecimal(2.675) would give 2.67, since the stored binary is just below
        // 2.675.
        return new BigDecimal(String.valueOf(d)).setScale(round, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 数据四舍五入
     */
    public static double parseDouble(String d, int round) {
        // There is no cleanup here, so "1.2.3" fails and the catch returns 0.0. A lone "-" returns
        // -1, not 0.
        try {
            if (TextUtils.isEmpty(d)) {
                return 0.0;
            }
            if (TextUtils.equals("-", d)) {
                return -1;
            }
            return new BigDecimal(d).setScale(round, RoundingMode.HALF_UP).doubleValue();
        } catch (Exception e) {
        }
        return 0.0;
    }

    /**
     * 字符串转float
     */
    public static float parseFloat(String d) {
        // After cleanup "1.2.3" parses as 1.23. Text that still cannot be parsed gives 0.
        if (TextUtils.isEmpty(d) || ".".equals(d))
            return 0.0f;
        d = handleValue(d);
        try {
            return Float.parseFloat(d);
        } catch (Exception e) {
        }
        return 0.0f;
    }


    /**
     * 数据数据抹零
     *
     * @param value        要抹零的数据
     * @param roundingMode 取舍方式 1 四舍五入 2 直接进1 3 直接舍去
     * @param dataWipe     抹零方式 1 抹零位 2 抹零角
     * @return 抹零之后的数据
     */
    public static double wipeZeroData(double value, int roundingMode, int dataWipe) {
        // "NaN" and "Infinity" contain no point and come back unchanged. Whole values such as 12.0
        // print with ".0", so they still go on to rounding.
        String valueStr = String.valueOf(value);
        if (!valueStr.contains(".")) {
            return value;
        }
        // When wiping tenths, a value with at most one fraction digit, such as 12.3, is already
        // whole tenths and returns unchanged.
        if (dataWipe == 2 && valueStr.substring(valueStr.indexOf(".") + 1).length() <= 1) {  //抹零角
            return value;
        }
        // Like parseDouble, this rounds the shortest decimal string of the double, not its exact
        // binary value.
        BigDecimal bigDecimal = new BigDecimal(valueStr);
        int dstMode;

        //取舍方式
        switch (roundingMode) {
            case 1: //四舍五入
                dstMode = 4;
                break;
            case 2: //直接进1
                dstMode = 2;
                break;
            case 3://直接舍去
            default:
                dstMode = 3;
                break;

        }

        // dataWipe 1 keeps no fraction digits, and any other value keeps one. For example, 12.34
        // with mode 2 gives 13.0 for dataWipe 1 and 12.4 for dataWipe 2.
        return bigDecimal.setScale(dataWipe == 1 ? 0 : 1, dstMode).doubleValue();
    }


    /**
     * int
     */
    public static int parseInt(String value) {
        // Only trimming is applied, so "1.5", "1,000" or out-of-range text give 0.
        if (TextUtils.isEmpty(value) || ".".equals(value))
            return 0;
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
        }
        return 0;
    }


    /**
     * int，解析失败返回默认值
     */
    public static int parseInt(String value, int d) {
        if (TextUtils.isEmpty(value) || ".".equals(value))
            return d;
        // Cleanup keeps a point, so "12.0" still fails and returns d, while "-1-2" becomes -12.
        value = handleValue(value);
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
        }
        return d;
    }


    /**
     * long
     */
    public static long parseLong(String value) {
        // Not trimmed, so " 12" gives 0, as does any value outside the long range.
        if (TextUtils.isEmpty(value) || ".".equals(value))
            return 0;
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
        }
        return 0;
    }


    /**
     * double 改进
     */
    public static double parseDouble(String value) {
        double t = 0.0;
        try {
            if (TextUtils.isEmpty(value) || ".".equals(value)) {
                return t;
            }
            if (TextUtils.equals("-", value)) {
                return -1;
            }
            // "-1-2.5.5" is cleaned to "-12.55" before parsing. Unparsable text gives 0.0.
            value = handleValue(value);
            return Double.parseDouble(value);
        } catch (Exception e) {
        }
        return t;
    }


    /**
     * double 改进
     */
    public static double parseDouble_1(String value, double d) {
        // Same cleanup as parseDouble(String), but a lone "-" fails to parse and returns d, not
        // -1.
        if (TextUtils.isEmpty(value) || ".".equals(value))
            return d;
        value = handleValue(value);
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
        }
        return d;
    }

    /**
     * 数据四舍五入
     */
    public static float parseFloat(float d, int round) {
        // 1.25f at one place gives 1.3f. The result is a float again, so it may not be exact in
        // binary.
        return new BigDecimal(String.valueOf(d)).setScale(round, RoundingMode.HALF_UP).floatValue();
    }


    /**
     * float 改进
     */
    public static float parseFloat(String value, float d) {
        if (TextUtils.isEmpty(value) || ".".equals(value))
            return d;
        try {
            // Trimmed but not cleaned, so "1.2.3" or any bad text gives d.
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
        }
        return d;
    }
}
