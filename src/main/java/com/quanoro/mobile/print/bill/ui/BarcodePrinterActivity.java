/*
 * Screen that sets the barcode printer layout and a title, and otherwise hands each lifecycle hook
 * to PrintBaseActivity unchanged.
 */
package com.quanoro.mobile.print.bill.ui;

import android.content.Intent;

import me.box.plugin.printing.R;

public class BarcodePrinterActivity extends PrintBaseActivity {
	@Override
	protected void findAllViewById() {
		super.findAllViewById();
	}

	@Override
	protected void initData() {
		super.initData();
		setTopBar("打印机连接","");
	}

	@Override
	protected void loadViewLayout() {
		super.loadViewLayout();
		setContentView(R.layout.mp_activity_print_barcode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onClick(int vId) {
		super.onClick(vId);
	}

	/**
	 * processLogic does nothing here and does not call the base version.
	 */
	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		super.setListener();
	}
}
