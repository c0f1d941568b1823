/*
 * Walks the user through printer setup as a guide inside one screen, with three panels (title,
 * printer type, connection type) shown one at a time. The current step is kept as a string tag on
 * the skip link ("1", "2" or "3"). Click handlers move forward by swapping panels or by opening a
 * connect screen with an integer "tag" extra, and onBackPressed reads the tag to step back before
 * leaving the screen. Whenever the screen resumes with a printer connected, the "printer_guide"
 * preference is set to true and the guide closes, so a successful connection on another screen
 * ends the guide.
 */
package com.quanoro.mobile.print.bill.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.provider.HttpProvider;
import com.quanoro.mobile.print.provider.PrintProvider;
import com.quanoro.mobile.print.utils.DialogUtil;
import com.quanoro.mobile.print.utils.MPPrinterUtils;
import com.quanoro.mobile.print.utils.SpfHelper;

import me.box.plugin.printing.R;

public class PrintGuideActivity extends PrintBaseActivity {

    private TextView tvSkip;

    private LinearLayout lltGuideTitle, lltGuidePrinter, lltGuideConnect;
    // tvSkip 的 tag: 1, 进入页面, 2, 选择打印机页面
    // 3, 连接打印机页面

    private TextView tvYes, tvNo;
    private TextView tvPrinterThermal, tvPrinterImpact;
    private TextView tvConnectPc, tvConnectBluetooth;

    /**
     * Values sent as the "tag" extra: 8 opens Bluetooth pairing for a thermal printer, 9 Bluetooth
     * pairing for an impact printer, and 16 the PC connection screen.
     */
    public static int PRINT_GUIDE_BLUETOOTH_THERMAL_TAG = 8;
    public static int PRINT_GUIDE_BLUETOOTH_IMPACT_TAG = 9;
    public static int PRINT_GUIDE_PC_TAG = 16;

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_activity_printer_guide);
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();

        tvSkip = findViewById(R.id.printer_skip);
        lltGuideTitle = findViewById(R.id.llt_guide_title);
        tvYes = findViewById(R.id.printer_yes);
        tvNo = findViewById(R.id.printer_no);

        lltGuidePrinter = findViewById(R.id.llt_guide_printer);
        tvPrinterThermal = findViewById(R.id.printer_thermal);
        tvPrinterImpact = findViewById(R.id.printer_impact);

        lltGuideConnect = findViewById(R.id.llt_guide_connect);

        tvConnectPc = findViewById(R.id.printer_connect_pc);
        tvConnectBluetooth = findViewById(R.id.printer_connect_bluetooth);

        // 下划线
        tvSkip.getPaint().setUnderlineText(true);
    }

    @Override
    protected void initData() {
        super.initData();
        setTopBar("打印机连接","");
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        super.setListener();

        tvYes.setOnClickListener(this);
        tvNo.setOnClickListener(this);
        tvSkip.setOnClickListener(this);

        tvPrinterImpact.setOnClickListener(this);
        tvPrinterThermal.setOnClickListener(this);

        // tvconnect
        tvConnectBluetooth.setOnClickListener(this);
        tvConnectPc.setOnClickListener(this);
    }

    @Override
    protected void onClick(int id) {

        // 返回
        if (id == R.id.iv_left) {
            // The top bar back arrow goes through onBackPressed, so it steps back through the
            // panels the same way as the system back key.
            onBackPressed();
        }
        // 我有打印机
        else if (id == R.id.printer_yes) {
            startActivity(new Intent(this, PrinterConnectActivity.class));
            // Closing the guide here means going back from the connect screen does not return to
            // it.
            finish();
        }
        // 购买打印机
        else if (id == R.id.printer_no) {
            goPrinterShop();
        }
        // 跳过
        else if (id == R.id.printer_skip) {
            // Skipping needs confirmation: only "跳过" opens the connect screen, records
            // "printer_guide" as true and closes the guide, while "取消" leaves the current step as
            // it is.
            DialogUtil.showTipsDialog(this, "确定跳过打印配置导航?", "取消", "跳过", new DialogUtil.DialogListener() {
                @Override
                public void onSure() {
                    super.onSure();

                    startActivity(new Intent(PrintGuideActivity.this, PrinterConnectActivity.class));
                    SpfHelper.setParam(context, "printer_guide", true);
                    finish();
                }
            });
        }
        // 热敏打印机
        else if (id == R.id.printer_thermal) {
            // Thermal printers go straight to Bluetooth pairing; the guide stays open underneath
            // and closes itself in onResume once a printer reports connected.
            startActivity(new Intent(this, BluetoothConnectActivity.class).putExtra("tag", PRINT_GUIDE_BLUETOOTH_THERMAL_TAG));
        }
        // 针式打印机
        else if (id == R.id.printer_impact) {
            // 暂停几毫秒，一遍视觉过度
            doSomeThingDelay(new Runnable() {
                @Override
                public void run() {
                    // For impact printers the guide moves to step 3, where the user picks PC or
                    // Bluetooth; setting the tag to "3" lets onBackPressed return to the printer
                    // panel.
                    lltGuidePrinter.setVisibility(View.GONE);
                    lltGuideConnect.setVisibility(View.VISIBLE);
                    tvSkip.setTag("3");
                }
            });
        }
        // connect pc
        else if (id == R.id.printer_connect_pc) {
            startActivity(new Intent(this, PCPrintActivity.class).putExtra("tag", PRINT_GUIDE_PC_TAG));
        } else if (id == R.id.printer_connect_bluetooth) { // 针式蓝牙打印机 connect
            startActivity(new Intent(this, BluetoothConnectActivity.class).putExtra("tag", PRINT_GUIDE_BLUETOOTH_IMPACT_TAG));
        }
    }

    public void goPrinterShop() {
        // If either the print provider or its HTTP provider is null, the buy-printer click does
        // nothing.
        PrintProvider printProvider = MPPrintManager.getPrintManager().getPrintProvider();
        if (printProvider == null) {
            return;
        }
        HttpProvider httpProvider = printProvider.getHttpProvider();
        if (httpProvider == null) {
            return;
        }
        httpProvider.goPrinterShop();
    }

    private void doSomeThingDelay(Runnable runnable) {
        // Posting on the title view runs the runnable on the UI thread after 200 ms, so the panel
        // swap may touch views.
        tvTitle.postDelayed(runnable, 200);
    }

    @Override
    public void onBackPressed() {
        // The skip tag must hold an integer string. Step 3 returns to the printer panel and step 2
        // to the title panel; any other value, such as 1, leaves the screen normally.
        int tag = Integer.parseInt(tvSkip.getTag().toString());
        if (tag == 3) {
            lltGuideConnect.setVisibility(View.GONE);
            lltGuidePrinter.setVisibility(View.VISIBLE);

            tvSkip.setTag("2");
            return;
        } else if (tag == 2) {
            lltGuidePrinter.setVisibility(View.GONE);
            lltGuideTitle.setVisibility(View.VISIBLE);

            tvSkip.setTag("1");
            return;
        }
        super.onBackPressed();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a connect screen lands here, so a connection made anywhere in the guide
        // marks it done in preferences and closes it.
        if (MPPrinterUtils.isPrinterConnected()) {
            SpfHelper.setParam(context, "printer_guide", true);
            finish();
        }
    }
}
