/*
 * Supplies the plain text shown for the menu row at a given position.
 */
package com.quanoro.mobile.print.barcode.v5_1.menu;

public interface DataGetter {
    public String getItemData(int position) ;
}
