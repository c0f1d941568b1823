/*
 * Holds the settings of a drop-down menu on top of BottomMenu: a mode type, the texts of its clear
 * and confirm buttons, a tip callback and a show/hide listener. Its data getter must be a
 * DropDataGetter, which DropMenus later casts to without checking.
 */
package com.quanoro.mobile.print.barcode.v5_1.menu.dropmenu;

import com.quanoro.mobile.print.barcode.v5_1.menu.BottomMenu;
import com.quanoro.mobile.print.barcode.v5_1.menu.DataGetter;

public class DropMenu extends BottomMenu {
    /**
     * 普通内容模式
     */
    public static final int DROP_MENU_TYPE_NORMAL = 0;
    /**
     * 排序模式
     */
    public static final int DROP_MENU_TYPE_SORT = 1;
    /**
     * 菜单模式 默认：DROP_MENU_TYPE_NORMAL
     */
    protected int windowType = DROP_MENU_TYPE_NORMAL;

    /**
     * 窗口提示回调
     */
    private WindowTipCallback windowTipCallback;

    /**
     * 状态改变
     */
    private DropWindowStateChange dropWindowStateChange;

    /**
     * Label of the button that empties the selection and reports the empty list; DropMenus shows
     * it only outside single mode.
     */
    private String cancelText = "清除";
    private String sureText = "确定";


    public String getCancelText() {
        return cancelText;
    }

    public DropWindowStateChange getDropWindowStateChange() {
        return dropWindowStateChange;
    }

    public String getSureText() {
        return sureText;
    }

    public WindowTipCallback getWindowTipCallback() {
        return windowTipCallback;
    }

    public int getWindowType() {
        return windowType;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    /**
     * Rejects any getter that is not a DropDataGetter, null included since instanceof is false for
     * null, by throwing IllegalArgumentException; DropMenus relies on this when it casts the
     * getter.
     */
    @Override
    public BottomMenu setDataGetter(DataGetter dataGetter) {
        if (dataGetter instanceof DropDataGetter) {
            return super.setDataGetter(dataGetter);
        } else {
            throw new IllegalArgumentException("dataGetter need be DropDataGetter");
        }
    }

    public void setDropWindowStateChange(DropWindowStateChange dropWindowStateChange) {
        this.dropWindowStateChange = dropWindowStateChange;
    }

    public void setSureText(String sureText) {
        this.sureText = sureText;
    }

    public void setWindowTipCallback(WindowTipCallback windowTipCallback) {
        this.windowTipCallback = windowTipCallback;
    }

    public void setWindowType(int windowType) {
        this.windowType = windowType;
    }

    public interface DropWindowStateChange {

        /**
         * DropMenus calls this with true right after showing the window and with false from its
         * dismiss listener.
         */
        void onStateChanged(boolean isShowing);

    }


}
