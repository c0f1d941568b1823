/*
 * Plain data for one row of the action popup: the id handed to the click listener, the row text,
 * and four drawable resource ids for the text's left, top, right and bottom sides.
 */
package com.quanoro.mobile.print.barcode.v5_1.menu;

public class ActionMenu {

    public int menuId;      //菜单id
    public String menuTitle;//菜单文本
    public int menuLeftIcon;    //左边图标
    public int menuTopIcon;    //顶部图标
    public int menuRightIcon;    //右边图标
    public int menuBottomIcon;    //底部图标

    public ActionMenu() {
    }

    /**
     * Leaves the top, right and bottom icons at 0, which setCompoundDrawablesWithIntrinsicBounds
     * treats as no drawable.
     */
    public ActionMenu(int menuId, String menuTitle, int menuLeftIcon) {
        this.menuId = menuId;
        this.menuTitle = menuTitle;
        this.menuLeftIcon = menuLeftIcon;
    }

}
