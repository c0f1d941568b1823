/*
 * Shows known printers in two sections, each opened by a header bean: state 2 first, then state 3.
 * The first section holds saved printers from MPPrinterUtils, marked state 1, and the second holds
 * provider printers that are not already saved. The list is rebuilt on every onResume, so changes
 * made in the connect screen appear on return. Adapter callbacks edit the shared printerList in
 * place and save through MPPrinterUtils, with getPrinterList removing the headers before saving.
 */
package com.quanoro.mobile.print.bill.ui;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.barcode.v5_1.PrintBaseUIV5;
import com.quanoro.mobile.print.barcode.v5_1.model.PrinterModelActivity;
import com.quanoro.mobile.print.bean.PrinterBean;
import com.quanoro.mobile.print.bill.ui.adapter.PrinterSwitchAdapter;
import com.quanoro.mobile.print.provider.PrinterProvider;
import com.quanoro.mobile.print.utils.DialogUtil;
import com.quanoro.mobile.print.utils.InputMethodUtil;
import com.quanoro.mobile.print.utils.MPPrinterUtils;

import java.util.ArrayList;

import me.box.plugin.printing.R;

public class PrinterSwitchActivity extends PrintBaseUIV5 {
    private TextView tvPrinter;
    private RecyclerView recyclerView;
    private PrinterSwitchAdapter adapter;
    private ArrayList<PrinterBean> printerList;
    private boolean showModel = false;

    /**
     * Copies the display list in order, without the header beans, for the save calls made after a
     * delete or an edit.
     */
    private ArrayList<PrinterBean> getPrinterList() {
        ArrayList<PrinterBean> printerBeans = new ArrayList<>();
        for (PrinterBean printerBean : printerList) {
            // states 2 and above are section headers
            if (printerBean.state >= 2) {
                continue;
            }
            printerBeans.add(printerBean);
        }
        return printerBeans;
    }

    /**
     * Example: saved printers A and B and provider printers A and C give [header 2, A(1), B(1),
     * header 3, C]. removeAll drops provider entries equal to saved ones according to
     * PrinterBean.equals.
     */
    private void initPrinters() {
        // Clearing first keeps repeated onResume calls from adding duplicate entries.
        printerList.clear();
        PrinterProvider printerProvider = MPPrintManager.getPrintManager().getPrintProvider().getPrinterProvider();

        PrinterBean title1 = new PrinterBean(2);
        printerList.add(title1);

        ArrayList<PrinterBean> printerInfo = MPPrinterUtils.getPrinterInfo();
        if (printerInfo != null) {
            for (PrinterBean printerBean : printerInfo) {
                printerBean.state = 1;
            }
            printerList.addAll(printerInfo);
        }

        PrinterBean title2 = new PrinterBean(3);
        printerList.add(title2);

        if (printerProvider != null) {
            ArrayList<PrinterBean> printerInfo2 = printerProvider.getPrinterInfo();
            if (printerInfo2 != null) {
                if (printerInfo != null) {
                    printerInfo2.removeAll(printerInfo);
                }
                printerList.addAll(printerInfo2);
            }
        }

        adapter.notifyDataSetChanged();
    }


    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        recyclerView = findViewById(R.id.recycler_view);
        tvPrinter = findViewById(R.id.tv_printer);
    }

    @Override
    protected void initData() {
        super.initData();
        setTopBar("打印机管理", "");
        // Decides whether the "add printer" tap opens the model screen or the connect screen.
        showModel = getIntent().getBooleanExtra("showModel", false);
        printerList = new ArrayList<>();
        adapter = new PrinterSwitchAdapter(this, printerList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_printer_switch_activity);
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
        if (id == R.id.root) {
            InputMethodUtil.hideInputMethod(this);
        } else if (id == R.id.tv_printer) {
            Intent intent;
            if (showModel) {
                intent = new Intent(context, PrinterModelActivity.class);
            } else {
                intent = new Intent(context, PrinterConnectActivity.class);
            }
            // manage = true keeps the connect screen from opening a second switch screen on
            // success.
            intent.putExtra("manage", true);
            intent.putExtra("flag", getIntent().getIntExtra("flag", 0));
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initPrinters();
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.root).setOnClickListener(this);
        tvPrinter.setOnClickListener(this);
        adapter.setPrinterOp(new PrinterSwitchAdapter.PrinterOp() {
            @Override
            public void onDelete(final PrinterBean pInfo) {
                DialogUtil.showTipsDialog(context, "确定删除当前打印机?",
                        "取消", "确定", new DialogUtil.DialogListener() {
                            @Override
                            public void onSure() {
                                // The entry leaves the shown list before the remainder is saved,
                                // so the saved list no longer holds it; a connected entry (state
                                // 1) is also removed from the connected printers.
                                printerList.remove(pInfo);
                                adapter.notifyDataSetChanged();
                                MPPrinterUtils.saveDeletePrinterInfo(getPrinterList());
                                if (pInfo.state == 1) {
                                    //直接断开
                                    MPPrinterUtils.removePrinterInfo(context, pInfo);
                                }
                            }
                        });
            }

            @Override
            public void onSwitch(PrinterBean pInfo) {
                // Marks the printer connected and moves it to index 1, directly below the first
                // header, then saves it and reports RESULT_OK to the caller.
                pInfo.state = 1;
                printerList.remove(pInfo);
                printerList.add(1, pInfo);
                adapter.notifyDataSetChanged();
                MPPrinterUtils.addPrinterInfo(context, pInfo);
                setResult(RESULT_OK);
            }


            @Override
            public void onDisconnect(PrinterBean pInfo) {
                // Marks the printer disconnected and moves it to the end of the list, which places
                // it in the second section.
                pInfo.state = 0;
                printerList.remove(pInfo);
                printerList.add(pInfo);
                adapter.notifyDataSetChanged();
                MPPrinterUtils.removePrinterInfo(context, pInfo);
            }

            @Override
            public void onSave(PrinterBean pInfo) {
                MPPrinterUtils.saveEditPrinterInfo(getPrinterList(), pInfo);
            }
        });

    }
}
