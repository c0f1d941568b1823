/*
 * Lets the user pick a printer model and connect it. processLogic fills PrinterModelAdapter with
 * two models, and each row launches either Bluetooth connecting or a QR scan through this
 * activity, so every result comes back to onActivityResult here. doActivityResult handles the scan
 * results: request 99 parses the scanned JSON and connects, and request 100 registers a cloud
 * printer. Any RESULT_OK then opens the printer switch screen unless manage is set, and closes
 * this one.
 */
package com.quanoro.mobile.print.barcode.v5_1.model;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanoro.mobile.print.barcode.v5_1.PrintBaseUIV5;
import com.quanoro.mobile.print.bill.ui.PrinterConnectActivity;
import com.quanoro.mobile.print.bill.ui.PrinterSwitchActivity;
import com.quanoro.mobile.print.bill.ui.bean.PrinterBarcodeBean;
import com.quanoro.mobile.print.provider.IntentProvider;
import com.quanoro.mobile.print.provider.defaults.DefaultProviderBuilder;
import com.quanoro.mobile.print.utils.MPPrinterUtils;
import com.quanoro.mobile.print.utils.ble.PrinterConnectUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

import me.box.plugin.printing.R;

public class PrinterModelActivity extends PrintBaseUIV5 {
    private TextView tvPrinter;
    private TextView tvBottom;
    private RecyclerView recyclerView;

    private IntentProvider intentProvider;

    /**
     * When true, success only closes this screen and does not also open PrinterSwitchActivity.
     */
    private boolean manage = false;
    private int flag = 1;

    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        tvPrinter = findViewById(R.id.tv_printer);
        tvBottom = findViewById(R.id.tv_bottom);
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    protected void initData() {
        super.initData();
        setTopBar("选择打印机型号", "");
        // Without a "flag" extra this becomes 0, not the field's initial 1. The value is passed on
        // to the list, connect and Bluetooth screens.
        flag = getIntent().getIntExtra("flag", 0);
        manage = getIntent().getBooleanExtra("manage", false);

        intentProvider = DefaultProviderBuilder.buildDefaultScanIntentProvider(this);
    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_printer_model);
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
        if (id == R.id.tv_printer) {
            startActivity(new Intent(context, PrinterAvailableActivity.class).putExtra("flag", flag));
        } else if (id == R.id.tv_bottom) {
            Intent intent = new Intent(context, PrinterConnectActivity.class);
            intent.putExtra("flag", flag);
            intent.putExtra("manage", manage);
            // Uses request code 1. Its RESULT_OK falls into the general branch of
            // onActivityResult.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvPrinter.setOnClickListener(this);
        tvBottom.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        // In the adapter, type 2 opens Bluetooth connecting and type 6 opens the scan menu. The
        // last argument is handed to BluetoothConnectActivity as printerType.
        ArrayList<PrinterModelData> mList = new ArrayList<>();
        mList.add(new PrinterModelData(R.drawable.mp_printer_ishop, "示例品牌专用", "(热敏/标签打印机)", 2, 153));
        mList.add(new PrinterModelData(R.drawable.mp_printer_clp180, "映美CLP180", "(热敏/标签打印机)", 6, 7));

        PrinterModelAdapter adapter = new PrinterModelAdapter(this, mList);
        adapter.setFlag(flag);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scan results are handled first. The RESULT_OK check below then applies to any request
        // code, including 1 from the connect screen and 102 from the adapter's Bluetooth screen.
        doActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(context, PrinterSwitchActivity.class);
            if (!manage) {
                startActivity(intent);
            }
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void doActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request 99 comes from the adapter's scan-to-connect option. A completed scan is
        // recognised by the provider's own result code, not by RESULT_OK.
        if (requestCode == 99 && resultCode == intentProvider.getResultCode()) {
            ArrayList<String> stringList = intentProvider.resultToStringList(0, data);
            if (stringList == null || stringList.size() == 0) {
                showToast("没有找到打印机信息");
            } else {
                try {
                    // The caller gets RESULT_OK only once connecting succeeds. Only the first
                    // scanned string is used.
                    String textOfBarcode = stringList.get(0);
                    // Text that is not a JSON object for PrinterBarcodeBean throws here and ends
                    // in the catch below with the not-found toast.
                    PrinterBarcodeBean printerBean = new Gson().fromJson(textOfBarcode, PrinterBarcodeBean.class);
                    PrinterConnectUtils.connectPrinter(this, printerBean, new PrinterConnectUtils.ConnectListener() {
                        @Override
                        public void onStart() {
                            setLoading(true);
                        }

                        @Override
                        public void onFinish() {
                            setLoading(false);
                        }

                        @Override
                        public void onSuccess(int printerType) {
                            // Hands the scan intent back to the caller before savePrinter finishes
                            // this activity.
                            setResult(RESULT_OK, data);
                            savePrinter();
                        }

                        @Override
                        public void onFailure(final String reason) {
                            // The toast is posted to the UI thread, so it shows correctly even if
                            // the connect utility reports failure from another thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(reason);
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    showToast("没有找到打印机信息");
                    // Clears the loading state in case onStart had already run before the
                    // exception.
                    setLoading(false);
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 100 && resultCode == intentProvider.getResultCode()) {
            ArrayList<String> stringList = intentProvider.resultToStringList(0, data);
            if (stringList == null || stringList.size() == 0) {
                return;
            }
            MPPrinterUtils.addCloudPrinterInfo(this, stringList.get(0), 7);
            finish();
        }
    }
    /**
     * Called from onSuccess: confirms the connection, opens the switch screen unless managing,
     * then finishes.
     */
    private void savePrinter() {
        showToast("打印机连接成功");
        if (!manage) {
            startActivity(new Intent(context, PrinterSwitchActivity.class));
        }
        finish();
    }

}
