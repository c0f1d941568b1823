/*
 * A screen that collects a printer's connection type, model and address, packs them into a
 * PrinterBarcodeBean and opens PrintBarcodeShareActivity with that bean as JSON. The connection
 * type chosen in the first popup decides which step views are shown and how the segmented address
 * input is set up. The model popup only sets the code stored in printerType. On create, input is
 * checked for the current type before anything is sent on, and the create-and-connect button first
 * tries a connection through PrinterConnectUtils. Both paths use request code 100, and an OK
 * result for that code closes this screen.
 */
package com.quanoro.mobile.print.bill.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.bean.PrinterInfo;
import com.quanoro.mobile.print.bill.ui.bean.PrinterBarcodeBean;
import com.quanoro.mobile.print.provider.HttpProvider;
import com.quanoro.mobile.print.utils.DataFormatUtil;
import com.quanoro.mobile.print.utils.InputMethodUtil;
import com.quanoro.mobile.print.utils.ble.PrinterConnectUtils;
import com.quanoro.mobile.print.utils.pop.ListPopupWindow;
import com.quanoro.mobile.print.view.AutoCompeteEditText;

import com.google.gson.Gson;

import java.util.ArrayList;

import me.box.plugin.printing.R;

public class PrinterBarcodeCreateActivity extends PrintBaseActivity {

    private AutoCompeteEditText autoCompeteEditText;
    private View viewStep2, viewStep3, viewStep4;
    private TextView tvCreate, tvDetail, tvType, tvPrinterType, tvStep3, tvStep4;
    private TextView tvCreateAndConnect;
    private EditText etStep4;

    /**
     * Starts as Bluetooth to match the label and step setup applied in initData; the type popup
     * and the create handler both branch on it.
     */
    private int type = PrinterInfo.PRINTER_TYPE_BLUETOOTH;
    /**
     * Starts at 7, the code of the first entry in printerTypeList, which initData also shows as
     * the initial model label.
     */
    private int printerType = 7;

    /**
     * Entries backing the connection-type popup; a popup index maps straight to an element here,
     * so list order is popup order.
     */
    ArrayList<TypeValue> typeList = new ArrayList<>();
    ArrayList<TypeValue> printerTypeList = new ArrayList<>();

    /**
     * Pairs a numeric code with the label shown for it in a popup; type is what gets stored, value
     * is what gets displayed.
     */
    private class TypeValue {
        public int type;
        public String value;

        TypeValue(int type, String value) {
            this.type = type;
            this.value = value;
        }
    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_activity_print_barcode_create);
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        autoCompeteEditText = findViewById(R.id.view_address);
        tvCreate = findViewById(R.id.tv_create);
        tvCreateAndConnect = findViewById(R.id.tv_create_and_connect);
        tvDetail = findViewById(R.id.tv_detail);
        viewStep2 = findViewById(R.id.view_step_2);
        viewStep3 = findViewById(R.id.view_step_3);
        viewStep4 = findViewById(R.id.view_step_4);
        tvStep3 = findViewById(R.id.tv_step_3);
        tvStep4 = findViewById(R.id.tv_step_4);
        tvType = findViewById(R.id.tv_type);
        tvPrinterType = findViewById(R.id.tv_printer_type);
        etStep4 = findViewById(R.id.et_step4);
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvType.setOnClickListener(this);
        tvPrinterType.setOnClickListener(this);
        tvCreate.setOnClickListener(this);
        tvDetail.setOnClickListener(this);
        tvCreateAndConnect.setOnClickListener(this);

        // Runs when the segmented address input reports it is finished; only the WiFi type has a
        // step 4, so only then is the port field revealed.
        autoCompeteEditText.setFinishListener(new AutoCompeteEditText.OnFinishListener() {
            @Override
            public void onFinish() {
                if (type == PrinterInfo.PRINTER_TYPE_WIFI) {
                    viewStep4.setVisibility(View.VISIBLE);
                    // The delay of 150 ms lets the newly visible step 4 settle before it takes
                    // focus and the soft keyboard is opened for the port.
                    tvCreate.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            etStep4.requestFocus();
                            InputMethodUtil.showInputMethod(PrinterBarcodeCreateActivity.this);
                        }
                    }, 150);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        setTopBar("生成二维码", "");

        // Labels are Bluetooth printer, WiFi printer and cloud printer; the order here is the
        // order offered in the type popup.
        typeList.add(new TypeValue(PrinterInfo.PRINTER_TYPE_BLUETOOTH, "蓝牙打印机"));
        typeList.add(new TypeValue(PrinterInfo.PRINTER_TYPE_WIFI, "Wifi打印机"));
        typeList.add(new TypeValue(PrinterInfo.PRINTER_TYPE_CLOUD, "云打印机"));

        printerTypeList.add(new TypeValue(7, "映美"));
        printerTypeList.add(new TypeValue(9, "映美535B"));
        printerTypeList.add(new TypeValue(153, "管家婆iShop专用"));
        printerTypeList.add(new TypeValue(256, "管家婆iShop专用(110mm)"));
        printerTypeList.add(new TypeValue(1, "佳博"));
        printerTypeList.add(new TypeValue(2, "中崎"));
        printerTypeList.add(new TypeValue(8, "得实"));
        printerTypeList.add(new TypeValue(3, "思普瑞特"));
        printerTypeList.add(new TypeValue(4, "MPT"));
        printerTypeList.add(new TypeValue(5, "爱普生"));

        // Sets the same state as the Bluetooth branch of the type popup, so the screen opens
        // consistent with the default values of type and printerType.
        tvType.setText("蓝牙打印机");
        tvPrinterType.setText("映美");
        viewStep2.setVisibility(View.VISIBLE);
        viewStep3.setVisibility(View.VISIBLE);
        autoCompeteEditText.setData(6, 2);
    }

    @Override
    protected void processLogic() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used by both startActivityForResult calls below, so a successful
        // return from the share screen also closes this one.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
        if (id == R.id.tv_detail) {
            HttpProvider httpProvider = MPPrintManager.getPrintManager().getPrintProvider().getHttpProvider();
            if (httpProvider != null) {
                // Sends the current type and model codes so the provider can show connection help
                // for that combination; nothing happens if no HTTP provider is set.
                httpProvider.goPrinterBarcodeWays(type, printerType);
            }
        } else if (id == R.id.tv_type) {
            final ListPopupWindow listPopupWindow = new ListPopupWindow(context);
            listPopupWindow
                    .setAnchorView(tvType)
                    .setList(typeList, new ListPopupWindow.ItemValue() {
                        @Override
                        public String getItemValue(int index) {
                            return typeList.get(index).value;
                        }
                    })
                    .setListener(new ListPopupWindow.ItemSelectListener() {
                        @Override
                        public void onItemSelected(View v, int index, String item) {
                            super.onItemSelected(v, index, item);
                            // Maps the popup index back to the code in typeList, so the displayed
                            // label and stored code always come from the same entry.
                            type = typeList.get(index).type;
                            tvType.setText(item);
                            listPopupWindow.hide();
                            viewStep2.setVisibility(View.VISIBLE);
                            if (type == PrinterInfo.PRINTER_TYPE_BLUETOOTH) {
                                viewStep3.setVisibility(View.VISIBLE);
                                tvStep3.setText(getResources().getString(R.string.mp_printer_barcode_create_step_3));
                                autoCompeteEditText.setData(6, 2);
                                // Step 4 is hidden for every type here; for WiFi it comes back
                                // only through the finish listener once the address input is
                                // complete.
                                viewStep4.setVisibility(View.GONE);
                            } else if (type == PrinterInfo.PRINTER_TYPE_CLOUD) {
                                viewStep4.setVisibility(View.GONE);
                                viewStep3.setVisibility(View.VISIBLE);
                                tvStep3.setText(getResources().getString(R.string.mp_printer_barcode_create_step_3_2));
                                autoCompeteEditText.setData(2, 0);
                                // After setData(2, 0) the input has at least two fields, indexes 0
                                // and 1, which get their own hints for the cloud code parts.
                                autoCompeteEditText.getInputView(0).setHint(getResources().getString(R.string.mp_printer_barcode_create_step_hint_3_1));
                                autoCompeteEditText.getInputView(1).setHint(getResources().getString(R.string.mp_printer_barcode_create_step_hint_3_2));
                            } else if (type == PrinterInfo.PRINTER_TYPE_WIFI) {
                                viewStep3.setVisibility(View.VISIBLE);
                                tvStep3.setText(getResources().getString(R.string.mp_printer_barcode_create_step_3_1));
                                autoCompeteEditText.setData(4, 3);
                                viewStep4.setVisibility(View.GONE);
                                // The port step text is set now while still hidden, so it is ready
                                // when the finish listener makes step 4 visible.
                                tvStep4.setText(getResources().getString(R.string.mp_printer_barcode_create_step_4));
                            }
                        }
                    }).show();
        } else if (id == R.id.tv_printer_type) {
            final ListPopupWindow listPopupWindow = new ListPopupWindow(context);
            listPopupWindow
                    .setAnchorView(tvPrinterType)
                    .setList(printerTypeList, new ListPopupWindow.ItemValue() {
                        @Override
                        public String getItemValue(int index) {
                            return printerTypeList.get(index).value;
                        }
                    })
                    .setListener(new ListPopupWindow.ItemSelectListener() {
                        @Override
                        public void onItemSelected(View v, int index, String item) {
                            super.onItemSelected(v, index, item);
                            printerType = printerTypeList.get(index).type;
                            tvPrinterType.setText(item);
                            listPopupWindow.hide();
                        }
                    }).show();
        } else if (id == R.id.tv_create || id == R.id.tv_create_and_connect) {
            final PrinterBarcodeBean print = new PrinterBarcodeBean();
            // The bean's type is a list; the null check covers a bean created without one, and
            // this screen always adds exactly one entry, the selected type.
            if (print.type == null) print.type = new ArrayList<>();
            print.type.add(type);
            print.printerType = printerType;
            if (type == PrinterInfo.PRINTER_TYPE_BLUETOOTH) {
                // Bluetooth MAC address in the form XX:XX:XX:XX:XX:XX
                String address = autoCompeteEditText.getInputText(":");
                // Six two-character groups joined by five colons give 6 × 2 + 5 = 17 characters;
                // any other length stops here with a toast and no bean is sent.
                if (address.length() != 17) {
                    showToast("请输入正确的蓝牙地址");
                    return;
                }
                print.address = address;
            } else if (type == PrinterInfo.PRINTER_TYPE_WIFI) {
                String ip = autoCompeteEditText.getInputText(".");
                if (ip.length() < 8) {
                    showToast("请输入正确的ip地址");
                    return;
                }
                int port = DataFormatUtil.parseInt(etStep4.getText().toString());
                // A parsed value of 0 is treated as no port entered and stops creation with a
                // toast.
                if (port == 0) {
                    showToast("请输入端口号");
                    return;
                }
                print.ip = ip;
                print.port = port;
            } else if (type == PrinterInfo.PRINTER_TYPE_CLOUD) {
                // The cloud code parts are joined with hyphens; an empty joined result stops
                // creation, otherwise the joined text is stored as privateCode.
                String privateCode = autoCompeteEditText.getInputText("-");
                if (TextUtils.isEmpty(privateCode)) {
                    showToast("请输入打印机制造编码和校验码");
                    return;
                }
                print.privateCode = privateCode;
            }
            // Only the create-and-connect button tries a connection first; the plain create button
            // goes straight to the share screen with the same JSON.
            if (id == R.id.tv_create_and_connect) {
                PrinterConnectUtils.connectPrinter(this, print, new PrinterConnectUtils.ConnectListener() {
                    @Override
                    public void onFailure(final String msg) {
                        // The toast is posted to the UI thread so it is shown there whichever
                        // thread reports the failure.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(msg);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        // onStart and onFinish bracket the connection attempt, switching the
                        // loading indicator on and then off again.
                        setLoading(false);
                    }

                    @Override
                    public void onStart() {
                        setLoading(true);
                    }

                    @Override
                    public void onSuccess(int success) {
                        // On success the bean is serialized and passed under the key data, the
                        // same key and request code the plain create path uses.
                        savePrinter();
                        String json = new Gson().toJson(print);
                        startActivityForResult(new Intent(PrinterBarcodeCreateActivity.this, PrintBarcodeShareActivity.class)
                                .putExtra("data", json), 100);
                    }
                });
            } else {
                String json = new Gson().toJson(print);
                startActivityForResult(new Intent(this, PrintBarcodeShareActivity.class)
                        .putExtra("data", json), 100);
            }
        }
    }

    /**
     * Clears the loading indicator, shows a connection-success toast through runOnThread and then
     * calls finish on this activity.
     */
    private void savePrinter() {
        setLoading(false);
        runOnThread(new Runnable() {
            @Override
            public void run() {
                showToast("打印机连接成功");
            }
        });
        finish();
    }
}
