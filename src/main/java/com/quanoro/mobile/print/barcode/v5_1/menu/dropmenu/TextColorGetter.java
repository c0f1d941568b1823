/*
 * Gives each menu row's text color; 0 keeps the default.
 */
package com.quanoro.mobile.print.barcode.v5_1.menu.dropmenu;

/**
 * 文本颜色获取
 */

public interface TextColorGetter {

    int getItemTextColor(int position);

}
