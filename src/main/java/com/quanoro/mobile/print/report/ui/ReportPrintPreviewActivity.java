/*
 * Shows a preview of the provider's report data laid out by the current template and prints it on
 * every connected printer. onResume refreshes the printer list and totalCount, then reloads the
 * preview model and keeps it as tvModel's tag. That tag is what the template button passes to the
 * page-setting screen and what print() uses. print() checks for data, a connection and a template,
 * asks for confirmation when the preview is still loading or several printers are connected, and
 * then hands off to doPrint. doPrint builds the order data and drives PrintPresenter, counting
 * onFinish calls against totalCount to decide when to clear the loading state.
 */
package com.quanoro.mobile.print.report.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bean.PrinterBean;
import com.quanoro.mobile.print.bill.bean.OrderPrintData;
import com.quanoro.mobile.print.bill.bean.PrinterInfo;
import com.quanoro.mobile.print.bill.ui.PrintBaseActivity;
import com.quanoro.mobile.print.bill.ui.PrintGuideActivity;
import com.quanoro.mobile.print.bill.ui.PrinterConnectActivity;
import com.quanoro.mobile.print.bill.ui.PrinterSwitchActivity;
import com.quanoro.mobile.print.bill.ui.bean.MPPrintModel;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.bill.ui.view.PrintPreView;
import com.quanoro.mobile.print.presenter.PrintPresenter;
import com.quanoro.mobile.print.provider.BillDataCallback;
import com.quanoro.mobile.print.provider.DataCallback;
import com.quanoro.mobile.print.provider.ReportPrintProvider;
import com.quanoro.mobile.print.report.MPReportPrintModelUtils;
import com.quanoro.mobile.print.report.MPReportPrintUtils;
import com.quanoro.mobile.print.report.view.ReportPrintPreView;
import com.quanoro.mobile.print.utils.DataFormatUtil;
import com.quanoro.mobile.print.utils.DialogUtil;
import com.quanoro.mobile.print.utils.MPModelUtils;
import com.quanoro.mobile.print.utils.MPPrinterUtils;
import com.quanoro.mobile.print.utils.PreviewUtils;
import com.quanoro.mobile.print.utils.PrintAlgorithm;
import com.quanoro.mobile.print.utils.PrintConfig;
import com.quanoro.mobile.print.utils.SpfHelper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import me.box.plugin.printing.R;

public class ReportPrintPreviewActivity extends PrintBaseActivity {
    /**
     * Used when opening the page-setting screen; onActivityResult reads no result, and the changed
     * template is picked up by onResume instead.
     */
    public static final int REQUEST_CODE_MODEL = 1;
    private TextView tvPrinter, tvModel, tvNum, tvTimerInterVal;
    private ImageView tvAdd, tvReduce;
    private ReportPrintPreView preView;
    /**
     * Emptied and refilled on every onResume, then handed to the presenter in doPrint as the set
     * of target printers.
     */
    private final ArrayList<PrinterBean> printerInfos = new ArrayList<>();
    /**
     * totalCount is the number of connected printers found in onResume; finishCount counts
     * onFinish callbacks within one print run.
     */
    private int finishCount, totalCount;
    private PrintData printData;
    private PrintPresenter printPresenter;
    private HorizontalScrollView horizontalScrollView;
    private PreviewUtils previewUtils;
    private ReportPrintProvider reportPrintProvider;
    /**
     * Read once in initData; when false, doPrint passes the order data through
     * controlPrintPermission before printing.
     */
    private boolean costPermission;

    /**
     * Clears the loading state when the preview finishes; print() checks isFinish() on this same
     * listener to decide whether to warn first.
     */
    private final PrintPreView.OnLoadFinishListener finishListener = new PrintPreView.OnLoadFinishListener() {
        @Override
        public void onFinish() {
            setLoading(false);
        }
    };

    /**
     * Opens the printer switcher when a printer is known. Otherwise it opens the guide until the
     * "printer_guide" flag is set, which onResume does once a printer connects, and the connect
     * screen after that.
     */
    private void connectPrinter() {
        Intent intent;
        if (MPPrinterUtils.havePrinter()) {
            intent = new Intent(context, PrinterSwitchActivity.class);
        } else {
            intent = new Intent(this, PrinterConnectActivity.class);
            boolean guideShowed = (boolean) SpfHelper.getParam(context, "printer_guide", false);
            if (!guideShowed) {
                intent = new Intent(this, PrintGuideActivity.class);
            }
        }
        startActivity(intent);
    }

    /**
     * Builds the print job from the template and the current count and interval fields. Empty
     * columns are removed and the total column set before resetPrintBodyWeight, so body weights
     * are computed over the final columns and the configured paper width.
     */
    private void doPrint(MPPrintModel previewModel) {
        setLoading(true);

        final int num = DataFormatUtil.parseInt(tvNum.getText().toString());
        PrintModelData printModelData = MPModelUtils.parsePrintModelData(previewModel);
        final PrintData printData = this.printData.copyPrintData();
        final PrintConfig printConfig = MPModelUtils.getPrintConfig(printModelData, num);

        final float timeInterval = DataFormatUtil.parseDecimalFloat(tvTimerInterVal.getText().toString(), 1);
        printConfig.timeInterval = timeInterval;

        OrderPrintData orderPrintData = MPReportPrintModelUtils.Model2PrintData(printModelData, printData);
        MPReportPrintUtils.removeEmptyColumn(orderPrintData);
        MPReportPrintUtils.setTotalColumn(orderPrintData, reportPrintProvider.isShowTotal());

        PrintAlgorithm.resetPrintBodyWeight(orderPrintData.bodys, printData.bodyData, printConfig.width, true);

        if(!costPermission){
            MPModelUtils.controlPrintPermission(orderPrintData);
        }

        // Reset for every run, because the loading state clears only once finishCount reaches
        // totalCount.
        finishCount = 0;
        // Created once and reused; setData gives it the printers, config, data and callbacks for
        // each run.
        if (printPresenter == null) {
            printPresenter = new PrintPresenter(true);
        }
        printPresenter.setData(context, printerInfos, printConfig, orderPrintData, new DataCallback() {
            @Override
            public void onFailure(int code, String failedMsg, final PrinterInfo printerInfo) {
                super.onFailure(code, failedMsg, printerInfo);

                if (isFinishing()) {
                    return;
                }

                setLoading(false);
                if (printerInfo == null) {
                    return;
                }
                String tip = printerInfo.name + "打印失败! 原因:\n" + failedMsg;
                DialogUtil.showTipsDialog(context, tip, "跳过", "重试", new DialogUtil.DialogListener() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                        // Loading comes back on a skip only while fewer finishes than printers
                        // have been counted.
                        if (finishCount < totalCount) {
                            setLoading(true);
                        }
                        printPresenter.continuePrint(printerInfo.toPrinterBean());
                    }

                    @Override
                    public void onSure() {
                        super.onSure();
                        // Lowers finishCount by one before the retry, so one more onFinish is
                        // needed before loading clears.
                        finishCount--;
                        setLoading(true);
                        printPresenter.retryPrint(printerInfo.toPrinterBean());
                    }
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finishCount++;
                // For example, with 2 printers the loading state clears on the second onFinish.
                if (finishCount >= totalCount) {
                    setLoading(false);
                }
            }
        });

        printPresenter.print();
    }

    /**
     * Does nothing without a model, data or parsable template; after new data is set it scrolls
     * back to the left edge.
     */
    private void preView(MPPrintModel model) {
        if (model == null) {
            return;
        }
        if (printData == null) {
            return;
        }
        PrintModelData printModelData = MPModelUtils.parsePrintModelData(model);
        if (printModelData == null) {
            return;
        }
        PrintData printData = this.printData.copyPrintData();
        this.preView.setData(printModelData, printData);
        horizontalScrollView.scrollTo(0, 0);
    }

    /**
     * Confirms first when more than one printer is connected. For example, with 3 printers it asks
     * "3 printers connected, continue?", and only "确定" prints. An empty printer list returns
     * silently.
     */
    private void print(final MPPrintModel printModel) {
        if (printerInfos == null || printerInfos.size() == 0) {
            return;
        }
        if (totalCount > 1) {
            String tip = "当前已连接" + totalCount + "台打印机, 是否继续打印?";
            DialogUtil.showTipsDialog(this, tip, "取消", "确定", new DialogUtil.DialogListener() {
                @Override
                public void onSure() {
                    super.onSure();
                    doPrint(printModel);
                }
            });
        } else {
            doPrint(printModel);
        }
    }

    /**
     * Only touches whose raw screen position falls inside the preview's visible area go to
     * previewUtils; every event is still dispatched normally afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect rect = new Rect();
        preView.getGlobalVisibleRect(rect);
        if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            previewUtils.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        tvPrinter = findViewById(R.id.tv_printer);
        tvModel = findViewById(R.id.tv_page);

        tvAdd = findViewById(R.id.print_num_add);
        tvReduce = findViewById(R.id.print_num_reduce);
        tvNum = findViewById(R.id.print_num);
        tvTimerInterVal = findViewById(R.id.time_interval);

        preView = findViewById(R.id.pre_view);
        // Expects the preview's direct parent to be the HorizontalScrollView that preView()
        // scrolls; any other parent makes the cast fail.
        horizontalScrollView = (HorizontalScrollView) preView.getParent();
        previewUtils = new PreviewUtils(this, preView);
    }

    @Override
    protected void initData() {
        super.initData();
        setTopBar("打印预览", "打印");
        tvRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mp_printer_white, 0);

        reportPrintProvider = (ReportPrintProvider) MPPrintManager.getPrintManager().getPrintProvider();
        costPermission = reportPrintProvider.isCostPermission();
        // With no data, printData stays null, and the template button, onResume and print() all
        // stop early.
        PrintData printData = reportPrintProvider.getPrintData();
        if (printData == null) {
            showToast("没有需要打印的数据");
        } else {
            this.printData = printData.copyPrintData();
        }
    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_activity_report_print_preview);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
        if (id == R.id.tv_printer) {
            connectPrinter();
        } else if (id == R.id.tv_page) {
            if (printData == null) {
                showToast("没有需要打印的数据");
                return;
            }
            Intent intent = new Intent(this, ReportPrintPageSetting.class);
            // Passes only mdlId, title, fieldsData and the tagged model's id; the page-setting
            // screen loads the template only when mdlId is non-empty and modelId is non-zero.
            PrintData data = new PrintData();

            data.mdlId = printData.mdlId;
            data.title = printData.title;
            data.fieldsData = printData.fieldsData;

            MPPrintModel printModel = (MPPrintModel) tvModel.getTag();
            if(printModel != null){
                data.modelId = printModel.modelId;
            }

            intent.putExtra("data", data);
            startActivityForResult(intent, REQUEST_CODE_MODEL);
        } else if (id == R.id.print_num_add) {
            int num = Integer.parseInt(tvNum.getText().toString());
            tvNum.setText(String.valueOf(num + 1));
        } else if (id == R.id.print_num_reduce) {
            int num = Integer.parseInt(tvNum.getText().toString());
            // The reduce button never takes the copy count below 1.
            if (num <= 1) {
                return;
            }
            tvNum.setText(String.valueOf(num - 1));
        } else if (id == R.id.tv_right) {
            print();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the print manager when this screen is destroyed.
        MPPrintManager.getPrintManager().release();
    }

    /**
     * Runs on first display and after returning from the page-setting or printer screens, so both
     * the printer state and the template are current each time. totalCount becomes 0 when no
     * printer is connected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        previewUtils.reset();
        printerInfos.clear();
        if (MPPrinterUtils.isPrinterConnected()) {
            ArrayList<PrinterBean> list = MPPrinterUtils.getPrinterInfo();
            if (list != null) {
                printerInfos.addAll(list);
            }
            totalCount = printerInfos.size();
            SpfHelper.setParam(context, "printer_guide", true);
            this.tvPrinter.setText(MPPrinterUtils.getPrinterShowName());
            tvPrinter.setTextColor(ContextCompat.getColor(this, R.color.mp_color_ui));
        } else {
            totalCount = 0;
            tvPrinter.setTextColor(ContextCompat.getColor(this, R.color.color_dark_text));
            tvPrinter.setText("未连接");
        }
        if (printData == null) {
            return;
        }

        reportPrintProvider.getModelProvider().getPreviewModel(new BillDataCallback(){
            @Override
            public void onFinish(MPPrintModel model) {
                super.onFinish(model);
                if(model == null){
                    return;
                }
                // A modelId of -1 means there is no template, so the label and the preview are
                // cleared instead.
                if (model.modelId != -1) {
                    preView(model);
                    tvModel.setTag(model);
                    String modelTitle = MPModelUtils.getModelTitle(model);
                    if (TextUtils.isEmpty(modelTitle)) {
                        tvModel.setTextColor(ContextCompat.getColor(context, R.color.color_dark_text));
                        tvModel.setText("");
                        preView.resetData();
                    } else {
                        tvModel.setText(modelTitle);
                    }
                    tvModel.setTextColor(ContextCompat.getColor(context, R.color.mp_color_ui));
                } else {
                    tvModel.setTextColor(ContextCompat.getColor(context, R.color.color_dark_text));
                    tvModel.setText("");
                    preView.resetData();
                }
            }
        });
    }

    /**
     * Checks run in order: data, connection, which opens the printer screens when missing, and
     * then the tagged template. With totalCount 0, for example a connection that reports no
     * printers, nothing is printed.
     */
    protected synchronized void print() {
        if (printData == null) {
            showToast("打印数据不能为空");
            return;
        }
        if (!MPPrinterUtils.isPrinterConnected()) {
            connectPrinter();
            return;
        }
        final MPPrintModel printModel = (MPPrintModel) tvModel.getTag();
        if (printModel == null) {
            showToast("请先选择或设置打印模板");
            return;
        }
        if (totalCount > 0) {
            // If the preview has not finished loading, the bill_print_tip dialog lets the user
            // wait ("再等等") or print anyway ("继续打印").
            if (!finishListener.isFinish()) {
                DialogUtil.showTipsDialog(this, getResources().getString(R.string.bill_print_tip), "再等等", "继续打印", new DialogUtil.DialogListener() {
                    @Override
                    public void onSure() {
                        super.onSure();
                        print(printModel);
                    }
                });
            } else {
                print(printModel);
            }
        }
    }

    /**
     * Intentionally empty, because data is loaded in initData and the template in onResume.
     */
    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        super.setListener();
        tvReduce.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        tvModel.setOnClickListener(this);
        tvPrinter.setOnClickListener(this);
        preView.setFinishListener(finishListener);
    }
}
