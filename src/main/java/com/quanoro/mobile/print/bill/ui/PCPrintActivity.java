/*
 * Pairs a PC-side printer by scanning a QR code whose text is JSON for PCPrintBean.
 * onActivityResult parses the first scanned string, then shows a PrinterSelector chosen by Type.
 * The user's choice stores either a PC printer by serial and model, or a printer reached at an
 * http URL built from address and port. Any exception while the result is parsed or handled shows
 * an invalid-code toast instead of crashing the screen.
 */
package com.quanoro.mobile.print.bill.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.quanoro.mobile.print.barcode.v5_1.PrintBaseUIV5;
import com.quanoro.mobile.print.bill.bean.PCPrintBean;
import com.quanoro.mobile.print.bill.ui.utils.PrinterSelector;
import com.quanoro.mobile.print.provider.IntentProvider;
import com.quanoro.mobile.print.provider.defaults.DefaultProviderBuilder;
import com.quanoro.mobile.print.utils.MPPrinterUtils;
import com.quanoro.mobile.print.utils.ToastUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

import me.box.plugin.printing.R;

public class PCPrintActivity extends PrintBaseUIV5 {
    private TextView tvScan;
    private IntentProvider intentProvider;

    @Override
    protected void setListener() {
        super.setListener();
        tvScan.setOnClickListener(this);
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        tvScan = findViewById(R.id.tv_scan);
    }

    @Override
    protected void initData() {
        super.initData();
        setTopBar("打印机连接", "");
        intentProvider = DefaultProviderBuilder.buildDefaultScanIntentProvider(context);
    }

    /**
     * Left empty, without super, so the base class does not open its loading dialog on start.
     */
    @Override
    protected void processLogic() {
    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_activity_print_pc);
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
        if (id == R.id.tv_scan) {
            startActivityForResult(intentProvider.getIntent(), 100);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            // Request code 100 matches the one used in onClick; the result code must equal the
            // scan provider's.
            if (requestCode == 100 && resultCode == (intentProvider.getResultCode())) {
                final PrinterSelector selector = new PrinterSelector(this);
                selector.setFlag(getIntent().getIntExtra("flag", 0));
                // Mode 1 is passed to the provider here, unlike the cloud screen's 0; only the
                // first string is used, and it must be non-empty JSON.
                ArrayList<String> dataList = intentProvider.resultToStringList(1, data);
                if(dataList == null || dataList.size() == 0) return;
                String json = dataList.get(0);
                if (TextUtils.isEmpty(json)) return;
                final PCPrintBean pcPrintBean = new Gson().fromJson(json, PCPrintBean.class);
                if (pcPrintBean == null) return;
                // The scan intent is set as the RESULT_OK result before the selector is shown, so
                // the caller receives it whenever this activity finishes.
                setResult(RESULT_OK, data);
                // Type 1 is saved by PESN and Model with an empty third value; any other type
                // needs both Addr and Port, and otherwise nothing is shown.
                if (pcPrintBean.Type == 1) {
                    selector.show(R.id.root);
                    selector.setDoListener(new PrinterSelector.DoListener() {
                        @Override
                        public void onPrinterSelect(int flag) {
                            MPPrinterUtils.addPcPrinterInfo(PCPrintActivity.this,
                                    pcPrintBean.PESN, pcPrintBean.Model, "", flag);
                        }
                    });
                } else if (!TextUtils.isEmpty(pcPrintBean.Addr) && !TextUtils.isEmpty(pcPrintBean.Port)) {
                    final String url = "http://" + pcPrintBean.Addr + ":" + pcPrintBean.Port;
                    selector.show(R.id.root);
                    selector.setDoListener(new PrinterSelector.DoListener() {
                        @Override
                        public void onPrinterSelect(int flag) {
                            // Stored as printer kind 1 under a fixed PC-printer label, with the
                            // built URL as its address.
                            MPPrinterUtils.setPrinterInfo(PCPrintActivity.this,
                                    1,
                                    "PC打印机", url, flag);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Gson parse errors and any other exception end up here; super.onActivityResult still
            // runs afterwards.
            ToastUtils.showCenterToast(context, "非法二维码信息", Toast.LENGTH_SHORT);
            e.printStackTrace();
        }
        // Early returns inside the try block skip this call.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
