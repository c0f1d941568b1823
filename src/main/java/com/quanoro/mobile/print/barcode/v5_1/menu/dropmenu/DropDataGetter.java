package com.quanoro.mobile.print.barcode.v5_1.menu.dropmenu;

import com.quanoro.mobile.print.barcode.v5_1.menu.DataGetter;

/**
 * DROP数据获取器
 */

public interface DropDataGetter extends DataGetter {

    /**
     * 是否显示提示框
     */
    boolean showItemTip(int position);

}
