/*
 * Checks MoneyConversion's conversion of numbers to Chinese text. getUpperNumber is tested from 7
 * to 90, and 100 gives N; money2CNMontrayUnit is tested under a locale that writes decimals with a
 * comma.
 */
package com.quanoro.mobile.print.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class MoneyConversionTest {

    @Test
    public void upperNumbers() {
        assertEquals("七", MoneyConversion.getUpperNumber(7));
        assertEquals("十", MoneyConversion.getUpperNumber(10));
        assertEquals("十五", MoneyConversion.getUpperNumber(15));
        assertEquals("二十", MoneyConversion.getUpperNumber(20));
        assertEquals("二十一", MoneyConversion.getUpperNumber(21));
        assertEquals("九十", MoneyConversion.getUpperNumber(90));
        assertEquals("N", MoneyConversion.getUpperNumber(100));
    }

    @Test
    public void chineseAmountUnderADecimalCommaLocale() {
        // The default locale is restored in finally, so later tests keep theirs.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("壹仟贰佰叁拾肆元伍角", MoneyConversion.money2CNMontrayUnit(1234.5));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
