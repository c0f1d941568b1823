/*
 * Registers a cloud printer from either a scanned code or a serial number and check code typed by
 * hand. Both routes end in checkPrinter, which asks the HTTP provider to validate the code. On
 * success a PrinterSelector asks for a flag, the printer is stored through MPPrinterUtils, and the
 * activity returns RESULT_OK with the intent that carries the code. On failure a tips dialog
 * offers a way to the printer shop. Every network step is skipped silently when the print manager
 * has no HTTP provider.
 */
package com.quanoro.mobile.print.bill.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.barcode.v5_1.PrintBaseUIV5;
import com.quanoro.mobile.print.bill.ui.utils.PrinterSelector;
import com.quanoro.mobile.print.provider.DataGetCallback;
import com.quanoro.mobile.print.provider.HttpProvider;
import com.quanoro.mobile.print.provider.IntentProvider;
import com.quanoro.mobile.print.provider.PrinterCheckCallback;
import com.quanoro.mobile.print.provider.defaults.DefaultProviderBuilder;
import com.quanoro.mobile.print.utils.DialogUtil;
import com.quanoro.mobile.print.utils.MPPrinterUtils;

import java.util.ArrayList;

import me.box.plugin.printing.R;

public class CloudPrinterActivity extends PrintBaseUIV5 {
    private TextView tvScan;
    private EditText edtvCode1;
    private EditText edtvCode2;
    private TextView tvOk;

    /**
     * Built in initData and used both to launch the scanner and to parse its result, so onClick
     * and onActivityResult rely on the base init order having run initData first.
     */
    private IntentProvider intentProvider;
    /**
     * Filled asynchronously in processLogic with the description text from the HTTP provider.
     */
    private TextView tvDes;

    @Override
    protected void setListener() {
        super.setListener();
        tvScan.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        findViewById(R.id.tv_buy).setOnClickListener(this);
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        tvScan = findViewById(R.id.tv_scan);
        edtvCode1 = findViewById(R.id.edtv_code1);
        edtvCode2 = findViewById(R.id.edtv_code2);
        tvOk = findViewById(R.id.tv_ok);
        tvDes = findViewById(R.id.tv_des);
    }

    @Override
    protected void initData() {
        super.initData();
        setTopBar("打印机连接", "");
        intentProvider = DefaultProviderBuilder.buildDefaultScanIntentProvider(context);
    }

    @Override
    protected void processLogic() {
        // Overrides the base processLogic without calling super, so no loading dialog is opened
        // when the screen starts.
        HttpProvider httpProvider = MPPrintManager.getPrintManager()
                .getPrintProvider().getHttpProvider();
        if (httpProvider == null) return;
        httpProvider.getPrinterDes(new DataGetCallback() {
            @Override
            public void onDataGetted(String data) {
                tvDes.setText(data);
            }
        });
    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_activity_print_cloud);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for request code 100 whose result code equals the scan provider's own is
        // handled here; other results go straight to the base class.
        if (requestCode == 100 && resultCode == (intentProvider.getResultCode())) {
            // Parses the scan with mode 0 and uses only the first entry; a null or empty list
            // returns at once, which also skips super.onActivityResult.
            ArrayList<String> dataList = intentProvider.resultToStringList(0, data);
            if(dataList == null || dataList.size() == 0) return;
            // The scan's own result intent is passed on so that it becomes this activity's result
            // after a successful check.
            checkPrinter(data, dataList.get(0));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
        if (id == R.id.tv_scan) {
            startActivityForResult(intentProvider.getIntent(), 100);
        } else if (id == R.id.tv_ok) {
            String usn = edtvCode1.getText().toString().trim();
            String code = edtvCode2.getText().toString().trim();
            if (TextUtils.isEmpty(usn)) {
                showToast("请输入制造编号");
            } else if (TextUtils.isEmpty(code)) {
                showToast("请输入校验码");
            } else {
                Intent data = new Intent();
                // Manual entry is joined as serial, dash, code, e.g. "A123" and "77" give
                // "A123-77"; the same string is stored under the "data" extra and sent for
                // checking.
                String data1 = usn + "-" + code;
                data.putExtra("data", data1);
                checkPrinter(data, data1);
            }
        } else if (id == R.id.tv_buy) {
            goPrinterShop();
        }
    }

    /**
     * data is the intent handed back to the caller on success, and data1 is the code sent to the
     * server and saved with the printer. The loading dialog opens before the request and is hidden
     * in both callbacks.
     */
    private void checkPrinter(final Intent data, final String data1){
        HttpProvider httpProvider = MPPrintManager.getPrintManager()
                .getPrintProvider().getHttpProvider();
        if (httpProvider == null) return;
        setLoading(true);
        httpProvider.checkPrinter(data1, new PrinterCheckCallback() {
            @Override
            public void onCheckResult(boolean success, String errorMsg) {
                setLoading(false);
                if (success) {
                    final PrinterSelector selector = new PrinterSelector(CloudPrinterActivity.this);
                    // The launching intent's "flag" extra, or 0 when it is absent, is passed to
                    // the selector.
                    selector.setFlag(getIntent().getIntExtra("flag", 0));
                    selector.show(R.id.root);
                    selector.setDoListener(new PrinterSelector.DoListener() {
                        @Override
                        public void onPrinterSelect(int flag) {
                            // The printer is saved, the result set and the activity closed only
                            // from this selection callback.
                            MPPrinterUtils.addCloudPrinterInfo(CloudPrinterActivity.this, data1, flag);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    });
                } else {
                    // Shows the server's error message with a close button and a buy button whose
                    // confirm action opens the printer shop.
                    DialogUtil.showTipsDialog(context, errorMsg, "关闭", "去购买",
                            new DialogUtil.DialogListener() {
                                @Override
                                public void onSure() {
                                    super.onSure();
                                    goPrinterShop();
                                }
                            });
                }
            }

            @Override
            public void onCheckFinish() {
                // Also hides the loading dialog, so it closes whichever callback arrives.
                setLoading(false);
            }
        });
    }

    /**
     * Opens the printer shop through the HTTP provider; it is reached from the buy button and from
     * the failure dialog.
     */
    private void goPrinterShop(){
        HttpProvider httpProvider = MPPrintManager.getPrintManager()
                .getPrintProvider().getHttpProvider();
        if (httpProvider == null) return;
        httpProvider.goPrinterShop();
    }
}
