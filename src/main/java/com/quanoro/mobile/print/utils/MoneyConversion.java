/*
 * Formatting helpers for money and small numbers. The decimal formatters use the default-locale
 * NumberFormat fixed at two fraction digits. getUpperNumber turns 0–99 into Chinese numerals by
 * way of numberToUpper. money2CNMontrayUnit converts an amount into uppercase Chinese currency
 * words by walking its digits from cents upward.
 */
package com.quanoro.mobile.print.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

public class MoneyConversion {
    private static final int MONEY_PRECISION = 2;

    public static String getDecimalMoney(double money) {
        // A default-locale instance is used, so the decimal mark follows the locale; in a locale
        // using a period, 1234.5 gives "￥1234.50".
        NumberFormat instance = NumberFormat.getInstance();
        instance.setGroupingUsed(false);
        instance.setMinimumFractionDigits(MONEY_PRECISION);
        instance.setMaximumFractionDigits(MONEY_PRECISION);
        return "￥" + instance.format(money);
    }

    public static String getDecimalMoneyUS(double money) {
        // Grouping is left on here, so 1234.5 gives "￥1,234.50" in an English locale.
        NumberFormat instance = NumberFormat.getInstance();
        instance.setMinimumFractionDigits(MONEY_PRECISION);
        instance.setMaximumFractionDigits(MONEY_PRECISION);
        return "￥" + instance.format(money);
    }

    public static String getDecimalMoneyWithoutFlag(double money) {
        NumberFormat instance = NumberFormat.getInstance();
        // The output leaves out grouping separators.
        instance.setGroupingUsed(false);
        instance.setMinimumFractionDigits(MONEY_PRECISION);
        instance.setMaximumFractionDigits(MONEY_PRECISION);
        return instance.format(money);
    }

    /**
     * 0 to 10 map directly, and 11 to 99 are built from tens and units (15 gives "十五", 20 gives
     * "二十", 21 gives "二十一"). 100 and above give "N", and negatives give "零".
     */
    public static String getUpperNumber(int number) {
        if (number >= 100) {
            return "N";
        }
        if (number < 0) {
            return "零";
        }
        if (number <= 10) {
            return numberToUpper(number);
        }
        // For 21, i is 2 and j is 1, giving "二十一". For 15, i is 1, so only "十" is used before "五".
        int i = number / 10;
        int j = number % 10;
        String tenNum = i == 1 ? "十" : numberToUpper(i) + "十";
        return j == 0 ? tenNum : tenNum + numberToUpper(j);
    }

    // 将数字转换为中文的金额单位
    public static String money2CNMontrayUnit(double amount) {
        // new BigDecimal(double) keeps the exact binary value, and half-even rounding to cents is
        // applied to that value.
        BigDecimal currencyDigits = new BigDecimal(amount).setScale(MONEY_PRECISION, RoundingMode.HALF_EVEN);
        String[] fraction = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};// 数字位
        // Indexes 0 to 2 are cent, ten-cent and yuan, and each later index is one decimal place
        // higher, so numIndex is the position of the digit being processed.
        String[] digit = {"分", "角", "元", "拾", "佰", "仟", "万", "拾", "佰", "仟", "亿", "拾", "佰", "仟", "兆", "拾", "佰", "仟"};// 单位位
        String head = "零";
        String tail = "整";
        StringBuilder buf = new StringBuilder();
        int signum = currencyDigits.signum();
        // Zero returns "零元整" directly, because the digit loop would produce an empty string.
        if (signum == 0) {
            return head + digit[2] + tail;
        }
        // This is the amount in cents with the sign removed; signum adds 负 later. The amount
        // has already been rounded, so rounding half up again changes nothing. For example,
        // -3.5 gives 350.
        long number = currencyDigits.movePointRight(MONEY_PRECISION).setScale(0, RoundingMode.HALF_UP).abs().longValue();
        long scale = number % 100;
        int numUnit = 0;
        int numIndex = 0;
        boolean getZero = false;
        // 判断最后两位数
        if (scale <= 0) {
            numIndex = 2;
            number /= 100;
            getZero = true;
        }
        if ((scale > 0) && (0 == scale % 10)) {
            numIndex = 1;
            number /= 10;
            getZero = true;
        }
        int zeroSize = 0;
        while (true) {
            if (number <= 0) {
                break;
            }
            // 每次取出最后一位数
            numUnit = (int) (number % 10);
            if (numUnit > 0) {
                // If the three digits below the 万 (or 亿) unit were all zero, the zero branch
                // skipped that unit, so it is added here. For example, 10,000,000 yuan gives
                // "壹仟万元整".
                if ((numIndex == 9) && (zeroSize >= 3)) {
                    buf.insert(0, digit[6]);
                }
                if ((numIndex == 13) && (zeroSize >= 3)) {
                    buf.insert(0, digit[10]);
                }
                buf.insert(0, digit[numIndex]);
                buf.insert(0, fraction[numUnit]);
                getZero = false;
                zeroSize = 0;
            } else {
                ++zeroSize;
                // A run of zeros writes a single "零", and none is written directly above the
                // dropped cents or beside a later nonzero digit's unit.
                if (!getZero) {
                    buf.insert(0, fraction[numUnit]);
                }
                // "元" is written for a zero units digit only while higher digits remain. 万, 亿 and
                // 兆 are written only if that digit or the next two above it are nonzero.
                if (numIndex == 2) {
                    if (number > 0) {
                        buf.insert(0, digit[numIndex]);
                    }
                } else if (((numIndex - 2) % 4 == 0) && (number % 1000 > 0)) {
                    buf.insert(0, digit[numIndex]);
                }
                getZero = true;
            }
            // 让number每次都去掉最后一位数
            number = number / 10;
            ++numIndex;
        }
        // 如果signum == -1，则说明输入的数字为负数，就在最前面追加特殊字符：负
        if (signum == -1) {
            buf.insert(0, "负");
        }
        // 输入的数字小数点后两位为"00"，就不需要显示角分
        if (scale <= 0) {
            // "整" is added only when there are no cents, matching the dropped cent digits above.
            buf.append("整");
        }
        return buf.toString();
    }

    private static String numberToUpper(int number) {
        // Values above 10 return "N" rather than indexing past the array; callers pass only 0 to
        // 10.
        if (number > 10) return "N";
        String[] numArray = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
        return numArray[number];
    }
}
