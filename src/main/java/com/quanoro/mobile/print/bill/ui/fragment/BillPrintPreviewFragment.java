/*
 * Shows a preview of the provider's bill and sends it to the connected printers with the chosen
 * template, copy count and interval. onCreateView binds views, copies the provider's PrintData and
 * sets click handlers, but context is only set in onActivityCreated, so everything using it runs
 * after that. Each onResume reloads the printer list and the preview template, which is kept as
 * tvModel's tag and drawn once its bitmaps are cached. print() checks data, connection and
 * template, builds a PrintConfig, sums the data through SumUtils and hands it to a PrintPresenter
 * whose callbacks count finished printers against totalCount.
 */
package com.quanoro.mobile.print.bill.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bean.PrinterBean;
import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.OrderPrintData;
import com.quanoro.mobile.print.bill.bean.PrinterInfo;
import com.quanoro.mobile.print.bill.ui.PrintBaseActivity;
import com.quanoro.mobile.print.bill.ui.PrintGuideActivity;
import com.quanoro.mobile.print.bill.ui.PrintModelActivity;
import com.quanoro.mobile.print.bill.ui.PrinterConnectActivity;
import com.quanoro.mobile.print.bill.ui.PrinterSwitchActivity;
import com.quanoro.mobile.print.bill.ui.bean.MPPrintModel;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.bill.ui.utils.BitmapCacheUtils;
import com.quanoro.mobile.print.bill.ui.view.PrintPreView;
import com.quanoro.mobile.print.presenter.PrintPresenter;
import com.quanoro.mobile.print.printV4_6.MPUIFactory;
import com.quanoro.mobile.print.provider.BillDataCallback;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.provider.DataCallback;
import com.quanoro.mobile.print.provider.defaults.SumUtils;
import com.quanoro.mobile.print.utils.DataFormatUtil;
import com.quanoro.mobile.print.utils.DialogUtil;
import com.quanoro.mobile.print.utils.MPModelUtils;
import com.quanoro.mobile.print.utils.MPPrinterUtils;
import com.quanoro.mobile.print.utils.PrintAlgorithm;
import com.quanoro.mobile.print.utils.PrintConfig;
import com.quanoro.mobile.print.utils.SpfHelper;
import com.quanoro.mobile.print.utils.ToastUtils;

import java.util.ArrayList;

import me.box.plugin.printing.R;

public class BillPrintPreviewFragment extends Fragment implements View.OnClickListener {
    private TextView tvPrinter;
    private TextView tvModel;
    private TextView tvModelEdit;
    private ImageView tvAdd;
    private ImageView tvReduce;
    private TextView tvNum;
    private TextView tvTimeInterval;
    private PrintPreView preView;
    private HorizontalScrollView horizontalScrollView;

    private PrintPresenter printPresenter;

    private PrintBaseActivity context;
    ArrayList<PrinterBean> printerInfos;

    private BillPrintProvider billPrintProvider;
    /**
     * Stays null when the provider has no print object, and the null checks then stop preview,
     * printing and template selection.
     */
    private PrintData printData;
    /**
     * When false, printAfterSum passes the order data to MPModelUtils.controlPrintPermission
     * before printing.
     */
    private boolean costPermission;

    /**
     * totalCount is the number of printers found in onResume and finishCount the number of
     * onFinish calls in the current job; the job counts as done once finishCount reaches
     * totalCount.
     */
    private int totalCount;
    private int finishCount;

    protected void findAllViewById(View rootView) {
        tvPrinter = rootView.findViewById(R.id.print_box_bluetooth);
        tvModel = rootView.findViewById(R.id.print_box_model);
        tvModelEdit = rootView.findViewById(R.id.print_box_model_detail);
        tvAdd = rootView.findViewById(R.id.print_num_add);
        tvReduce = rootView.findViewById(R.id.print_num_reduce);
        tvNum = rootView.findViewById(R.id.print_num);
        tvTimeInterval = rootView.findViewById(R.id.time_interval);
        preView = rootView.findViewById(R.id.pre_view);
        horizontalScrollView = rootView.findViewById(R.id.h_pre_view);
    }

    public View getPreView() {
        return preView;
    }

    protected void initData() {
        // The provider must be a BillPrintProvider, or this cast throws.
        billPrintProvider = (BillPrintProvider) MPPrintManager.getPrintManager().getPrintProvider();
        costPermission = billPrintProvider.isCostPermission();
        PrintData printDataObject = billPrintProvider.getPrintObject();
        if (printDataObject != null) {
            printData = printDataObject.copyPrintData();
        }
        printerInfos = new ArrayList<>();
    }

    protected void setListener() {
        tvReduce.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        tvModel.setOnClickListener(this);
        tvModelEdit.setOnClickListener(this);
        tvPrinter.setOnClickListener(this);
    }

    private void connectPrinter() {
        Intent intent = null;
        // When MPPrinterUtils.havePrinter is true the switch screen opens; otherwise the guide is
        // shown until onResume has seen a connection and set printer_guide, after which the
        // connect screen opens.
        if (MPPrinterUtils.havePrinter()) {
            intent = new Intent(context, PrinterSwitchActivity.class);
        } else {
            intent = new Intent(context, PrinterConnectActivity.class);
            boolean guideFinished = (boolean) SpfHelper.getParam(context, "printer_guide", false);
            if (!guideFinished) {
                intent = new Intent(context, PrintGuideActivity.class);
            }
        }

        startActivity(intent);
    }

    private void preView(MPPrintModel mpPrintModel) {
        if (mpPrintModel == null) {
            return;
        }
        if (printData == null) {
            return;
        }

        PrintModelData printModelData = MPModelUtils.parsePrintModelData(mpPrintModel);
        if (printModelData == null) {
            return;
        }
        // The preview gets its own copy each time so drawing doesn't change printData, and the
        // config is built for a single copy.
        PrintData copyData = printData.copyPrintData();
        MPModelUtils.getPivotInfo(printModelData);
        PrintConfig config = MPModelUtils.getPrintConfig(printModelData, 1);

        preView.setData(printModelData, copyData, config.showPrintTime, config.showTechnicalSupport, config.printAllSku);

        // Scrolls back to the left edge so a new preview starts at its beginning.
        horizontalScrollView.scrollTo(0, 0);
    }

    private void print(MPPrintModel mpPrintModel) {
        // With no printers listed this returns quietly, before loading is shown.
        if (printerInfos == null || printerInfos.size() == 0) {
            return;
        }
        context.setLoading(true);

        String countStr = tvNum.getText().toString();
        // The copy count is read from tvNum, which the reduce button never lowers below 1.
        int num = DataFormatUtil.parseInt(countStr);

        PrintModelData printModelData = MPModelUtils.parsePrintModelData(mpPrintModel);
        PrintData copyData = printData.copyPrintData();
        PrintConfig config = MPModelUtils.getPrintConfig(printModelData, num);

        float time = DataFormatUtil.parseDecimalFloat(tvTimeInterval.getText().toString(), 1);
        // The interval typed in tvTimeInterval replaces the value taken from the template.
        config.timeInterval = time;

        // Printing continues in printAfterSum only once SumUtils delivers the summed
        // OrderPrintData to this callback.
        SumUtils.sumPrintData(printModelData, copyData, config.printAllSku, orderPrintData -> printAfterSum(config, orderPrintData));
    }

    private void printAfterSum(PrintConfig config, OrderPrintData orderPrintData) {
        Bodys bodys = orderPrintData.bodys;
        // Body weights are reset against the original printData.bodyData and the config width;
        // grid mode is off when there are no bodys.
        PrintAlgorithm.resetPrintBodyWeight(bodys, printData.bodyData, config.width, (bodys!=null && bodys.useGrid));
        if (!costPermission) {
            MPModelUtils.controlPrintPermission(orderPrintData);
        }

        // The counter restarts for every job, while a single PrintPresenter is created on first
        // use and reused.
        finishCount = 0;
        if (printPresenter == null) {
            printPresenter = new PrintPresenter(true);
        }
        printPresenter.setData(context, printerInfos, config, orderPrintData, new DataCallback() {
            @Override
            public void onFailure(int code, String msg, final PrinterInfo printerInfo) {
                super.onFailure(code, msg, printerInfo);
                // Once the activity is finishing nothing more is shown; with no printerInfo only
                // loading is hidden.
                if (context.isFinishing()) return;
                context.setLoading(false);
                if (printerInfo == null) {
                    return;
                }
                String tips = printerInfo.name + "打印失败! 原因:\n" + msg;
                DialogUtil.showTipsDialog(context, tips, "跳过", "重试", new DialogUtil.DialogListener() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                        //跳过
                        if (finishCount < totalCount) {
                            context.setLoading(true);
                        }
                        printPresenter.continuePrint(printerInfo.toPrinterBean());
                    }

                    @Override
                    public void onSure() {
                        super.onSure();
                        //重试
                        finishCount--;
                        context.setLoading(true);
                        printPresenter.retryPrint(printerInfo.toPrinterBean());
                    }
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finishCount++;
                // Example: with two printers, the second onFinish makes finishCount 2 and ends
                // loading; in batch printing the activity then returns PRINT_RESULT_CODE and
                // closes.
                if (finishCount >= totalCount) { //打印完毕
                    context.setLoading(false);
                    if (billPrintProvider != null && billPrintProvider.isBatchPrint()) {
                        context.setResult(MPPrintManager.PRINT_RESULT_CODE);
                        context.finish();
                    }
                }
            }
        });
        printPresenter.print();
    }

    /**
     * Synchronized so overlapping calls run one at a time. A missing connection opens the printer
     * screens instead of printing, and the template used is the one stored as tvModel's tag in
     * onResume.
     */
    public synchronized void print() {
        if (printData == null) {
            showToast("打印数据不能为空");
            return;
        }
        //打印机未连接
        if (!MPPrinterUtils.isPrinterConnected()) {
            connectPrinter();
            return;
        }
        MPPrintModel mpPrintModel = (MPPrintModel) tvModel.getTag();
        if (mpPrintModel == null) {
            showToast("请先选择或设置打印模板");
            return;
        }
        print(mpPrintModel);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.print_box_bluetooth) {
            connectPrinter();
        } else if (id == R.id.print_box_model) {//选择模板
            // The template screen gets a new PrintData carrying only mdlId, fieldsData and, if a
            // template is selected, its modelId.
            if (printData == null) {
                return;
            }
            Intent intent = new Intent(context, PrintModelActivity.class);
            PrintData printDataNew = new PrintData();
            printDataNew.mdlId = printData.mdlId;
            printDataNew.fieldsData = printData.fieldsData;
            MPPrintModel mpPrintModel = (MPPrintModel) tvModel.getTag();
            if (mpPrintModel != null) {
                printDataNew.modelId = mpPrintModel.modelId;
            }
            intent.putExtra("data", printDataNew);
            startActivity(intent);
        } else if (id == R.id.print_box_model_detail) { //编辑模板
            MPPrintModel mpPrintModel = (MPPrintModel) tvModel.getTag();
            if (mpPrintModel == null) {
                showToast("请选择模板");
                return;
            }
            PrintData printDataNew = new PrintData();
            printDataNew.mdlId = printData.mdlId;
            printDataNew.fieldsData = printData.fieldsData;
            printDataNew.modelId = mpPrintModel.modelId;

            Intent intent = MPUIFactory.getPrintManagerIntent(context);
            intent.putExtra("data", printDataNew);
            startActivity(intent);
        } else if (id == R.id.print_num_add) {
            // The count is read back from tvNum's text on each click, so the view itself holds the
            // value.
            int tag = Integer.parseInt(tvNum.getText().toString());
            tag++;
            tvNum.setText(String.valueOf(tag));
        } else if (id == R.id.print_num_reduce) {
            int tag = Integer.parseInt(tvNum.getText().toString());
            // Reduce stops at 1: from 1 the click does nothing, from 3 it shows 2.
            if (tag <= 1) return;
            tag--;
            tvNum.setText(String.valueOf(tag));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound before setListener attaches the click handlers to them.
        View view = inflater.inflate(R.layout.mp_fragment_bill_print_preview, container, false);
        findAllViewById(view);
        initData();
        setListener();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = (PrintBaseActivity) getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The printer list is rebuilt on every resume, so totalCount matches the printers
        // connected now, and is 0 without a connection.
        printerInfos.clear();
        if (MPPrinterUtils.isPrinterConnected()) {
            ArrayList<PrinterBean> infos = MPPrinterUtils.getPrinterInfo();
            if (infos != null) {
                printerInfos.addAll(infos);
            }

            totalCount = printerInfos.size();
            // Seeing a connection marks the guide as done, so connectPrinter no longer opens it.
            SpfHelper.setParam(context, "printer_guide", true);
            tvPrinter.setText(MPPrinterUtils.getPrinterShowName());
            tvPrinter.setTextColor(ContextCompat.getColor(context, R.color.mp_color_ui));
        } else {
            totalCount = 0;
            tvPrinter.setTextColor(ContextCompat.getColor(context, R.color.color_dark_text));
            tvPrinter.setText("打印机: 未连接");
        }

        if (printData == null) {
            return;
        }
        if (billPrintProvider != null && billPrintProvider.getModelProvider() != null) {
            // The preview template is fetched on each resume, so a template chosen or edited on
            // another screen shows up on return.
            billPrintProvider.getModelProvider().getPreviewModel(new BillDataCallback() {
                @Override
                public void onFinish(MPPrintModel mpPrintModel) {
                    super.onFinish(mpPrintModel);
                    System.out.println("printModel: " + new Gson().toJson(mpPrintModel));
                    if (mpPrintModel != null) {

                        BitmapCacheUtils cacheUtils = new BitmapCacheUtils();
                        // The preview is drawn only after the template's bitmaps are cached, while
                        // the tag is set at once so print() can use the template.
                        cacheUtils.cachePrintBitmap(mpPrintModel, () -> preView(mpPrintModel));
                        tvModel.setTag(mpPrintModel);
                        String modeName = MPModelUtils.getModelTitle(mpPrintModel);
                        // A non-empty title keeps the preview; a null template or an empty title
                        // falls through to resetData, though the tag is already set.
                        if (!TextUtils.isEmpty(modeName)) {
                            return;
                        }

                    }
                    preView.resetData();
                }
            });
        }
    }

    private void showToast(String msg) {
        ToastUtils.showCenterToast(context, msg, Toast.LENGTH_SHORT);
    }

    public void setFinishListener(PrintPreView.OnLoadFinishListener finishListener) {
        // preView exists only after onCreateView, so this must be called after the view is
        // created.
        preView.setFinishListener(finishListener);
    }
}
