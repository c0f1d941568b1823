/*
 * Static screen listing the supported printers. It only sets the top bar title and its layout,
 * with no views, listeners or data logic.
 */
package com.quanoro.mobile.print.barcode.v5_1.model;

import com.quanoro.mobile.print.barcode.v5_1.PrintBaseUIV5;

import me.box.plugin.printing.R;

public class PrinterAvailableActivity extends PrintBaseUIV5 {

    @Override
    protected void processLogic() {

    }

    @Override
    protected void initData() {
        super.initData();
        setTopBar("我们支持的打印机", "");
    }


    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_activity_available_printer);
    }

}
