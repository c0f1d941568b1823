/*
 * Supplies a styled text for each list position of a menu.
 */
package com.quanoro.mobile.print.barcode.v5_1.menu;

import android.text.SpannableString;

/**
 * 数据转换器
 */
public interface SpanDataGetter {

    SpannableString getItemData(int position);

}
