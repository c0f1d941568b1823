/*
 * Drop menu preset to sort mode and single mode; setCurrentSort marks one position.
 */
package com.quanoro.mobile.print.barcode.v5_1.menu.dropmenu;

public class DropSortMenu extends DropMenu {

    public DropSortMenu() {
        windowType = DROP_MENU_TYPE_SORT;
        setSingleMode(true);
    }

    public void setCurrentSort(int position){
        setSelectedList(position);
    }


}
