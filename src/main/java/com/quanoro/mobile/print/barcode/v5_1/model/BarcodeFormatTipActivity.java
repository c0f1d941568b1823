/*
 * Static help screen about barcode formats. It only sets the top bar title and a fixed layout, and
 * loads no data of its own.
 */
package com.quanoro.mobile.print.barcode.v5_1.model;

import com.quanoro.mobile.print.barcode.v5_1.PrintBaseUIV5;

import me.box.plugin.printing.R;

public class BarcodeFormatTipActivity extends PrintBaseUIV5 {

    /**
     * Nothing to load here; the screen's content comes entirely from the layout set in
     * loadViewLayout.
     */
    @Override
    protected void processLogic() {

    }

    @Override
    protected void initData() {
        super.initData();
        setTopBar("编码格式说明", "");
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();
    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_activity_barcode_format_tip);
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

}
