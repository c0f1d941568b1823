/*
 * Help screen for scan-to-connect that sets its title and layout and wires one buy button. Tapping
 * it asks the print manager's provider for its HttpProvider and opens the printer shop through it.
 */
package com.quanoro.mobile.print.barcode.v5_1.model;

import android.widget.TextView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.barcode.v5_1.PrintBaseUIV5;
import com.quanoro.mobile.print.provider.HttpProvider;

import me.box.plugin.printing.R;

public class PrinterScanTipActivity extends PrintBaseUIV5 {
    private TextView tvBuy;
    @Override
    protected void processLogic() {
    }
    @Override
    protected void initData() {
        super.initData();
        setTopBar("扫一扫 即刻连接","");
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        tvBuy = findViewById(R.id.tv_buy);
    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_activity_printer_scan_tip);
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvBuy.setOnClickListener(this);
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
        // Other ids are left to the base class call above.
        if(id==R.id.tv_buy){
            HttpProvider httpProvider = MPPrintManager.getPrintManager().getPrintProvider().getHttpProvider();
            // When the provider returns no HttpProvider, the tap does nothing.
            if (httpProvider != null) {
                httpProvider.goPrinterShop();
            }
        }
    }
}
