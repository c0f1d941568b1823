/*
 * Lets the user attach a printer in one of five ways: PC, cloud and Bluetooth sub-screens launched
 * for a result with request codes 100, 101 and 102, a Wi-Fi IP/port dialog, or a scanned printer
 * barcode (request code 99). The Wi-Fi dialog test-connects a socket on a background thread. The
 * barcode's JSON is connected through PrinterConnectUtils. The intent extras "flag" and "manage",
 * read in initData, decide what happens after a success: with flag 1 the screen returns RESULT_OK
 * to its caller, and otherwise it opens PrinterSwitchActivity unless manage is set.
 * printerSelector is shared by the Wi-Fi path and the listener installed in setListener, and all
 * touches to this screen are dropped while it shows.
 */
package com.quanoro.mobile.print.bill.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.barcode.v5_1.PrintBaseUIV5;
import com.quanoro.mobile.print.bean.PrinterBean;
import com.quanoro.mobile.print.bill.bean.PrinterInfo;
import com.quanoro.mobile.print.bill.ui.bean.PrinterBarcodeBean;
import com.quanoro.mobile.print.bill.ui.utils.PrinterSelector;
import com.quanoro.mobile.print.provider.HttpProvider;
import com.quanoro.mobile.print.provider.IntentProvider;
import com.quanoro.mobile.print.provider.defaults.DefaultProviderBuilder;
import com.quanoro.mobile.print.socket.SocketUtils;
import com.quanoro.mobile.print.utils.DataFormatUtil;
import com.quanoro.mobile.print.utils.DialogUtil;
import com.quanoro.mobile.print.utils.MPPrinterUtils;
import com.quanoro.mobile.print.utils.SpfHelper;
import com.quanoro.mobile.print.utils.ble.PrinterConnectUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.util.ArrayList;

import me.box.plugin.printing.R;

public class PrinterConnectActivity extends PrintBaseUIV5 {

    /**
     * Preference keys for the last IP and port typed into the Wi-Fi dialog, both stored as
     * strings; they are read only when no saved Wi-Fi printer exists.
     */
    private static final String WIFI_PRINTER_IP = "mp_wifi_printer_ip";
    private static final String WIFI_PRINTER_PORT = "mp_wifi_printer_port";
    /**
     * Copied from the "flag" extra, default 0, and forwarded to every sub-screen and to the
     * selector; 1 means the caller wants RESULT_OK back, so success closes this screen instead of
     * opening the switch screen.
     */
    private int flag = 0;
    PrinterSelector printerSelector;
    private TextView tvDes;
    private View viewBt;
    private View viewPc;
    private View viewWifi;
    private View viewCloud;
    private View viewBarcode;
    private TextView tvCreateBarcode;
    private TextView tvBuyPrinter;
    /**
     * True when opened from PrinterSwitchActivity (it passes "manage" = true), which stops a
     * success here from opening another switch screen on top of it.
     */
    private boolean manage = false;
    /**
     * Builds the scan intent and decodes its result; it is created in initData, so onClick and
     * doActivityResult rely on initData having run first.
     */
    private IntentProvider intentProvider;

    @SuppressWarnings("all")
    private void call() {
        try {
            // 意图
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:02000000000")
            );

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only the scan result: request code 99 combined with the provider's own result code;
     * any other result returns without effect. The first decoded string is parsed as a
     * PrinterBarcodeBean and handed to PrinterConnectUtils. The listener shows loading in onStart,
     * clears it in onFinish, toasts failures, and on success passes the scan data back and
     * finishes through savePrinter.
     */
    private void doActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 99 && resultCode == intentProvider.getResultCode()) {
            ArrayList<String> qrList = intentProvider.resultToStringList(0, data);
            if (qrList != null && qrList.size() != 0) {
                String qrString = qrList.get(0);
                try {
                    // Text that is not valid JSON for this bean makes Gson throw, which lands in
                    // the catch below and shows the "no printer info" toast.
                    PrinterBarcodeBean printerBarcodeBean = new Gson().fromJson(qrString, PrinterBarcodeBean.class);
                    PrinterConnectUtils.connectPrinter(this, printerBarcodeBean, new PrinterConnectUtils.ConnectListener() {
                        @Override
                        public void onStart() {
                            setLoading(true);
                        }

                        @Override
                        public void onFailure(String msg) {
                            // Posted through runOnUiThread so the toast runs on the main thread
                            // whichever thread delivers the failure.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(msg);
                                }
                            });
                        }

                        @Override
                        public void onSuccess(int type) {
                            // The scan's own data intent is set as the result before savePrinter
                            // finishes the activity, so the caller receives it.
                            setResult(Activity.RESULT_OK, data);
                            savePrinter(type);
                        }

                        @Override
                        public void onFinish() {
                            setLoading(false);
                        }
                    });
                } catch (Exception e) {
                    showToast("没有找到打印机信息");
                    // Clears the loading state in case onStart already ran before the exception.
                    setLoading(false);
                    e.printStackTrace();
                }
            } else {
                showToast("没有找到打印机信息");
            }
        }
    }

    /**
     * Returns the first saved printer whose type is Wi-Fi, converted to PrinterInfo, or null when
     * no saved printer has that type; the dialog uses it to prefill its fields.
     */
    private PrinterInfo getWifiPrinterInfo() {
        ArrayList<PrinterBean> printerInfo = MPPrinterUtils.getPrinterInfo();
        for (PrinterBean printerBean : printerInfo) {
            if (printerBean.type == PrinterInfo.PRINTER_TYPE_WIFI) {
                return printerBean.toPrinterInfo();
            }
        }
        return null;
    }

    /**
     * With flag 1 it finishes without a toast, leaving the result set by the caller. Otherwise it
     * toasts success and, unless manage is set, opens the switch screen before finishing.
     */
    private void savePrinter(int type) {
        if (flag != 1) {
            showToast("打印机连接成功");
            if (!manage) {
                startActivity(new Intent(context, PrinterSwitchActivity.class));
            }
        }

        finish();
    }

    /**
     * Prefills IP and port from the saved Wi-Fi printer, or else from preferences. Confirm checks
     * the IP with SocketUtils.matchIp, requires a non-empty port no greater than 65535, saves
     * both, and test-connects on a new thread. On success it closes the socket, shows the selector
     * and stores the printer with the chosen type.
     */
    private void showWifiPrinterConfigDialog() {
        final Dialog dlg = new Dialog(context, R.style.CustomDialog);//创建Dialog并设置样式主题
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.mp_dialog_printer_ipconfig, null);//获取自定义布局
        final EditText etIp = layout.findViewById(R.id.ip);
        final EditText etPort = layout.findViewById(R.id.port);
        TextView btnConfirm = layout.findViewById(R.id.btn_confirm);
        TextView btnCancel = layout.findViewById(R.id.btn_cancel);

        String ip, port;

        PrinterInfo printerInfo = getWifiPrinterInfo();

        if (printerInfo != null) {
            ip = printerInfo.address;
            port = String.valueOf(printerInfo.port);
            // A saved printer with an empty address leaves the IP field at its layout default,
            // while the port is still filled in.
            if (!TextUtils.isEmpty(ip)) {
                etIp.setText(ip);
            }
        } else {
            // The casts hold because confirm stores both values as strings; the "" defaults leave
            // the fields empty on first use.
            ip = (String) SpfHelper.getParam(this, WIFI_PRINTER_IP, "");
            port = (String) SpfHelper.getParam(this, WIFI_PRINTER_PORT, "");
            etIp.setText(ip);
        }

        etPort.setText(port);


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final SocketUtils UTILS = new SocketUtils();
                final String ip = etIp.getText().toString();
                if (!UTILS.matchIp(ip)) {
                    showToast("请输入正确的ip地址");
                    return;
                }

                String portString = etPort.getText().toString();
                if (TextUtils.isEmpty(portString)) {
                    showToast("请输入端口号");
                    return;
                }

                final int port = DataFormatUtil.parseInt(portString);
                // Ports above 65535 are rejected. For example, "9100" passes, and "70000"
                // shows the port toast.
                if (port > 65535) {
                    showToast("请输入正确的端口号");
                    return;
                }

                // The dialog closes and the entry is saved before the connection is tried, so a
                // failed attempt still keeps the typed values for next time.
                dlg.dismiss();

                SpfHelper.setParam(PrinterConnectActivity.this, WIFI_PRINTER_IP, ip);
                SpfHelper.setParam(PrinterConnectActivity.this, WIFI_PRINTER_PORT, String.valueOf(port));


                // The connect runs on its own thread because Android throws
                // NetworkOnMainThreadException for network calls made on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UTILS.connect(ip, port, new SocketUtils.SocketListener() {
                            @Override
                            public void onConnectSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("Wifi打印机配置成功");
                                        // The socket only proves the address is reachable; it is
                                        // closed before the printer is stored.
                                        UTILS.disconnect();
                                        printerSelector.show(R.id.root);
                                        // Replaces the listener installed in setListener, so after
                                        // a Wi-Fi test the selection only stores the printer, and
                                        // the flag/manage handling there no longer runs.
                                        printerSelector.setDoListener(new PrinterSelector.DoListener() {
                                            @Override
                                            public void onPrinterSelect(int type) {
                                                MPPrinterUtils.addPrinterInfo(PrinterConnectActivity.this, "Wifi打印机", ip, port, type);
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onConnectFailure() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("Wifi打印机配置失败");
                                    }
                                });
                            }
                        });
                    }
                }).start();


            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        DialogUtil.setCustomerDialogAttributes(dlg, layout, Gravity.CENTER, false, false,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlg.show();
    }

    /**
     * While the selector is showing, returning false stops touch events from reaching this
     * activity's views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (printerSelector != null && printerSelector.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        tvDes = findViewById(R.id.tv_des);
        viewBt = findViewById(R.id.printer_bt);
        viewPc = findViewById(R.id.printer_pc);
        viewWifi = findViewById(R.id.printer_wifi);
        viewCloud = findViewById(R.id.printer_cloud);
        viewBarcode = findViewById(R.id.printer_barcode);
        tvCreateBarcode = findViewById(R.id.tv_create_barcode);
        tvBuyPrinter = findViewById(R.id.tv_buy);
    }

    @Override
    protected void initData() {
        super.initData();
        setTopBar("打印机连接", "");
        // Both extras must be read before the selector and the click handlers use them.
        flag = getIntent().getIntExtra("flag", 0);
        manage = getIntent().getBooleanExtra("manage", false);

        tvDes.setText(Html.fromHtml(getResources().getString(R.string.mp_printer_connect_des)));

        printerSelector = new PrinterSelector(this);
        printerSelector.setFlag(flag, true);

        // Provides both the scan intent used in onClick and the decoding used in doActivityResult.
        intentProvider = DefaultProviderBuilder.buildDefaultScanIntentProvider(this);

    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_activity_printer_connect);

    }

    /**
     * Passes every result to doActivityResult first, then handles RESULT_OK. Example: flag 0 and
     * manage false, and Bluetooth returns RESULT_OK with request code 102, so the switch screen
     * opens and this screen finishes. With manage true it only finishes. Request code 99 reaches
     * the switch below but hits default, so nothing happens here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        doActivityResult(requestCode, resultCode, data);

        Intent intent = new Intent(context, PrinterSwitchActivity.class);

        if (resultCode == Activity.RESULT_OK) {
            // With flag 1, any RESULT_OK result other than the scan's 99 closes this screen here.
            // The scan path finishes from savePrinter once the connection succeeds.
            if (flag == 1 && requestCode != 99) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                switch (requestCode) {
                    case 100:
                        if (!manage) {
                            startActivity(intent);
                            finish();
                        } else {
                            finish();
                        }
                        break;
                    case 101:
                        if (!manage) {
                            startActivity(intent);
                            finish();
                        } else {
                            finish();
                        }
                        break;
                    case 102:
                        if (!manage) {
                            startActivity(intent);
                            finish();
                        } else {
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(int id) {
        super.onClick(id);
        if (id == R.id.printer_pc) {
            // Each sub-screen receives flag so it can apply the same return-to-caller rule.
            startActivityForResult(new Intent(this, PCPrintActivity.class).putExtra("flag", flag), 100);
        } else if (id == R.id.printer_bt) {
            startActivityForResult(new Intent(this, BluetoothConnectActivity.class).putExtra("flag", flag), 102);
        } else if (id == R.id.printer_wifi) {
            showWifiPrinterConfigDialog();
        } else if (id == R.id.printer_cloud) {
            startActivityForResult(new Intent(this, CloudPrinterActivity.class).putExtra("flag", flag), 101);
        } else if (id == R.id.tv_create_barcode) {
            // Started without a request code, so nothing comes back from the barcode-create
            // screen.
            startActivity(new Intent(this, PrinterBarcodeCreateActivity.class).putExtra("flag", flag));
        } else if (id == R.id.printer_barcode) {
            startActivityForResult(intentProvider.getIntent(), 99);
        } else if (id == R.id.tv_buy) {
            // When the print provider supplies no HttpProvider, tapping "buy" does nothing.
            HttpProvider httpProvider = MPPrintManager.getPrintManager().getPrintProvider().getHttpProvider();
            if (httpProvider != null) {
                httpProvider.goPrinterShop();
            }
        } else if (id == R.id.tv_des) {
            // CALL_PHONE is requested at runtime only from Android M upward; on older versions
            // install-time permissions apply and the dial starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //开启动态权限申请，申请拨号权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The same request code is matched in onRequestPermissionsResult, which
                    // performs the call once permission is granted.
                    ActivityCompat
                            .requestPermissions(
                                    this,
                                    new String[]{Manifest.permission.CALL_PHONE},
                                    4761
                            );
                    return;
                }
            }

            call();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 4761) {
            // Only the first entry is checked because only CALL_PHONE was requested; an empty
            // array, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                call();
            } else {
                showToast("权限被禁止，无法拨打电话");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void setListener() {
        super.setListener();
        viewCloud.setOnClickListener(this);
        viewWifi.setOnClickListener(this);
        viewPc.setOnClickListener(this);
        viewBt.setOnClickListener(this);
        viewBarcode.setOnClickListener(this);
        tvCreateBarcode.setOnClickListener(this);
        tvBuyPrinter.setOnClickListener(this);
        tvDes.setOnClickListener(this);

        // Default selector handling: with flag 1, return RESULT_OK and close; otherwise open the
        // switch screen unless manage is set, leaving this screen open underneath.
        printerSelector.setDoListener(new PrinterSelector.DoListener() {
            @Override
            public void onPrinterSelect(int type) {
                if (flag == 1) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    if (!manage) {
                        Intent intent = new Intent(context, PrinterSwitchActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }
}
