/*
 * Builds a label print preview and sends the labels to the connected printers. getData fetches the
 * label template and scales it from printer units to the screen width. fillData then adds one
 * template entry per goods item, and DataTask renders each item's code image into its field map
 * off the main thread. Printing scales the template back, hands the field maps and the copies to
 * BarPrintPresenter, and counts finished printers against totalCount, which onResume refreshes.
 * Editing the template opens another screen under request code 101, and an OK result from it
 * clears the list and reruns getData.
 */
package com.quanoro.mobile.print.barcode.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.barcode.adapter.PreViewAdapter;
import com.quanoro.mobile.print.barcode.bean.BData;
import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.barcode.bean.BPrintGoodsBean;
import com.quanoro.mobile.print.barcode.v5_1.BCPrintManagerV5_1;
import com.quanoro.mobile.print.barcode.v5_1.PrintBaseUIV5;
import com.quanoro.mobile.print.barcode.v5_1.model.PrinterModelActivity;
import com.quanoro.mobile.print.bean.PrinterBean;
import com.quanoro.mobile.print.bill.bean.PrinterInfo;
import com.quanoro.mobile.print.bill.ui.PrinterSwitchActivity;
import com.quanoro.mobile.print.presenter.BarPrintPresenter;
import com.quanoro.mobile.print.printer.util.CodeFormatUtils;
import com.quanoro.mobile.print.provider.BarDataCallback;
import com.quanoro.mobile.print.provider.BarPrintProvider;
import com.quanoro.mobile.print.provider.DataCallback;
import com.quanoro.mobile.print.scan.QRCodeUtil;
import com.quanoro.mobile.print.utils.DialogUtil;
import com.quanoro.mobile.print.utils.ImageTools;
import com.quanoro.mobile.print.utils.MPPrinterUtils;
import com.quanoro.mobile.print.utils.UIHelper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import me.box.plugin.printing.R;

public class BCPrintPreview extends PrintBaseUIV5 {
    private ListView mListView;
    private PreViewAdapter mAdapter;
    private LinearLayout lltPrinter;
    private TextView tvPrint;
    private TextView tvPrinter;
    /**
     * One entry per goods item, each referencing the same bPrintData object.
     */
    private ArrayList<BPrintData> mList;
    /**
     * The current template. After convertXY its element positions and its width are in preview
     * pixels, not printer units.
     */
    private BPrintData bPrintData;
    private ArrayList<BPrintGoodsBean> printList;

    private BarPrintProvider barPrintProvider;

    /**
     * Opens the printer switch screen when a printer is already known, otherwise the printer model
     * picker. Neither is started for result; onResume rereads the connection state when this
     * screen comes back.
     */
    private void connectPrinter() {
        Intent intent;
        if (MPPrinterUtils.havePrinter()) {
            intent = new Intent(context, PrinterSwitchActivity.class);
            intent.putExtra("flag", 1);
            intent.putExtra("showModel", true);
        } else {
            intent = new Intent(this, PrinterModelActivity.class).putExtra("flag", 1);
        }
        startActivity(intent);
    }

    //将标签坐标和尺寸换算为预览尺寸
    private void convertXY(int previewWidth, int previewHeight) {
        // The combined factor scale * scale2 equals previewWidth / (truthfulnessDict.width * 8),
        // so template positions are treated as 8 per label unit. For example, label width 40 and
        // preview width 1000 give 1000 / 320 = 3.125, so x = 80 becomes 250.
        float pw = previewWidth;
        float scale = pw / bPrintData.width;
        float scale2 = (bPrintData.width / bPrintData.truthfulnessDict.width) / 8;
        for (BData bData : bPrintData.data) {
            bData.x = bData.x * scale * scale2;
            bData.y = bData.y * scale * scale2;

            // Only elements of type 1 or 2 get their size scaled; other types keep their width and
            // height unchanged.
            if (bData.type == 1 || bData.type == 2) {
                bData.width = bData.width * scale * scale2;
                bData.height = bData.height * scale * scale2;
            }
        }
        // Storing the preview width here lets doPrint invert the scaling: 40 * 8 / 1000 = 0.32,
        // which takes 250 back to 80.
        bPrintData.width = previewWidth;
        bPrintData.height = previewHeight;
    }

    private BarPrintPresenter printPresenter;
    private DataTask dataTask;

    private void doPrint() {
        setLoading(true);
        ArrayList<HashMap<String, Object>> hashMaps = new ArrayList<>();
        for (BPrintGoodsBean goodsBean : printList) {
            hashMaps.add(goodsBean.fieldMap);
        }
        float scale = bPrintData.truthfulnessDict.width * 8 / bPrintData.width;
        ArrayList<BPrintData> bPrintDatas = new ArrayList<>();
        for (BPrintData data : mList) {
            BPrintData data1 = data.copyData(scale);
            bPrintDatas.add(data1);
        }
        // finishCount restarts at zero for each print run. The presenter is created once and
        // reused across runs.
        finishCount = 0;
        if (printPresenter == null) {
            printPresenter = new BarPrintPresenter();
        }
        printPresenter.setData(context, printerInfos, hashMaps, bPrintDatas, new DataCallback() {

            @Override
            public void onFailure(int errorCode, String errorMsg, final PrinterInfo printerInfo) {
                super.onFailure(errorCode, errorMsg, printerInfo);
                // Failures that arrive while the screen is closing are ignored. A failure without
                // a printer only hides the loading indicator and shows no dialog.
                if (isFinishing()) {
                    return;
                }
                setLoading(false);
                if (printerInfo == null) {
                    return;
                }
                String message = printerInfo.name + "打印失败! 原因:\n"
                        + errorMsg;
                // onCancel continues with the remaining printers and restores the loading
                // indicator only while fewer than totalCount have finished. onSure lowers
                // finishCount by one before retrying, so one more onFinish is needed before
                // loading hides.
                DialogUtil.showTipsDialog(context, message, "跳过", "重试",
                        new DialogUtil.DialogListener() {
                            @Override
                            public void onCancel() {
                                super.onCancel();
                                if (finishCount < totalCount) {
                                    setLoading(true);
                                }
                                printPresenter.continuePrint(printerInfo.toPrinterBean());
                            }

                            @Override
                            public void onSure() {
                                super.onSure();
                                finishCount--;
                                setLoading(true);
                                printPresenter.retryPrint(printerInfo.toPrinterBean());
                            }
                        });
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Loading hides once finishCount reaches totalCount. With two printers, the first
                // onFinish leaves it shown and the second hides it.
                finishCount++;
                if (finishCount >= totalCount) {
                    setLoading(false);
                }
            }
        });
        printPresenter.print();
    }

    /**
     * Adds the same template reference once per goods item. It then cancels any unfinished
     * DataTask, so only the newest run updates the adapter, because a cancelled AsyncTask never
     * reaches onPostExecute.
     */
    private void fillData() {
        for (int i = 0; i < printList.size(); i++) {
            mList.add(bPrintData);
        }
        if (dataTask != null && !dataTask.isCancelled()) {
            dataTask.cancel(true);
        }
        setLoading(true);
        dataTask = new DataTask();
        dataTask.execute();
    }

    private void getData() {
        barPrintProvider.getModelProvider().getBarcodeModel(new BarDataCallback() {
            @Override
            public void onFinish(BPrintData bPrintDataR) {
                bPrintData = bPrintDataR;
                // A missing template falls back to a new 40 by 30 BPrintData.
                if (bPrintData == null) {
                    bPrintData = new BPrintData(40f, 30f);
                }
                // Preview width is the screen width minus 18dp, and the height keeps the label's
                // aspect ratio; a 40 by 30 label gets 0.75 of that width. The list divider shows
                // the label gap at 8 pixels per unit.
                int margin = UIHelper.getScreenWidth(context) - UIHelper.dip2px(context, 18);
                int height = (int) (margin * bPrintData.truthfulnessDict.height / bPrintData.truthfulnessDict.width);
                mAdapter.setSize(margin, height);
                mListView.setDividerHeight((int) (bPrintData.truthfulnessDict.space * 8));

                convertXY(margin, height);
                // With no goods, the template is sized and scaled but the list stays empty.
                if (printList == null || printList.size() == 0) {
                    return;
                }
                setLoading(true);
                fillData();
            }
        });
    }

    /**
     * Runs on a background thread and only writes into the goods field maps. The adapter is
     * updated in onPostExecute, which runs on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class DataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            // Pairs mList and printList by index; the two lists have the same length because
            // fillData adds one entry per goods item.
            for(int i=0; i<mList.size(); i++) {
                BPrintData printData = mList.get(i);
                HashMap<String, Object> map = printList.get(i).fieldMap;
                if (map == null) {
                    continue;
                }
                //生成二维码
                for (BData data : printData.data) {
                    // Only type 1 elements get a code image. It is sized to the element's already
                    // scaled preview width and height, in the format chosen by codeType. A missing
                    // or empty barCode value, or a null bitmap, skips the element.
                    if (data.type != 1) {
                        continue;
                    }
                    Object barCode = map.get("barCode");
                    String code = barCode == null ? null : barCode.toString();
                    if (TextUtils.isEmpty(code)) {
                        continue;
                    }
                    Bitmap bitmap = QRCodeUtil.createQRCode(code, (int) data.width, (int) data.height,
                            CodeFormatUtils.getCodeFormat(data.codeType));
                    if (bitmap == null) {
                        continue;
                    }
                    // The image string is stored under the goods map key "image", so with several
                    // type 1 elements the last one generated stays. The bitmap is recycled once it
                    // has been converted.
                    map.put("image", ImageTools.bitmaptoString(bitmap));
                    bitmap.recycle();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setLoading(false);
            mAdapter.setPrintList(mList, printList);
        }
    }

    /**
     * Does nothing without printers. With more than one connected it asks for confirmation,
     * showing the count, and only the confirm button starts doPrint.
     */
    private void print() {
        if (printerInfos == null || printerInfos.size() == 0) {
            return;
        }
        if (totalCount > 1) {
            DialogUtil.showTipsDialog(this, "当前已连接" + totalCount + "台打印机, 是否继续打印?", "取消", "确定",
                    new DialogUtil.DialogListener() {
                        @Override
                        public void onSure() {
                            super.onSure();
                            doPrint();
                        }
                    });
        } else {
            doPrint();
        }
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        mListView = findViewById(R.id.lv_body);
        lltPrinter = findViewById(R.id.llt_printer);
        tvPrint = findViewById(R.id.tv_print);
        tvPrinter = findViewById(R.id.bp_printer);

        // The header takes list position 0, which is why the item click listener reacts only to
        // positions above 0.
        View view = LayoutInflater.from(this).inflate(R.layout.mp_view_bprint_preview_header, null);
        mListView.addHeaderView(view);
    }

    @Override
    protected void initData(){
        super.initData();
        setTopBar("打印预览", "编辑标签样式");
        barPrintProvider = (BarPrintProvider) MPPrintManager.getPrintManager().getPrintProvider();
        printList = new ArrayList<>();

        // Goods are read from the provider once. A null list leaves printList empty, so getData
        // stops after sizing the template.
        ArrayList<BPrintGoodsBean> printData = barPrintProvider.getPrintData();
        if (printData != null) {
            printList.addAll(printData);
        }
        mList = new ArrayList<>();
        mAdapter = new PreViewAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void loadViewLayout(){
        super.loadViewLayout();
        setContentView(R.layout.mp_bprint_detail_activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 comes from toPrintModelManager. After an OK result the adapter's cache is
        // turned off and the preview is rebuilt from a freshly fetched template.
        if (resultCode == RESULT_OK && requestCode == 101) {
            mAdapter.setUsedCache(false);
            mList.clear();
            getData();
        }
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
        if (id == R.id.llt_printer) {
            connectPrinter();
        } else if (id == R.id.tv_print) {
            onPrint();
        } else if (id == R.id.tv_right) {
            toPrintModelManager();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared print manager when this screen is destroyed and stops any pending
        // image rendering.
        MPPrintManager.getPrintManager().release();
        if (dataTask != null && !dataTask.isCancelled()) {
            dataTask.cancel(true);
        }
    }

    protected void onPrint() {
        // Without a connection, printing opens the connection screens instead.
        if (MPPrinterUtils.isPrinterConnected()) {
            print();
        } else {
            connectPrinter();
        }
    }

    private int finishCount;//已完成打印的打印机数
    ArrayList<PrinterBean> printerInfos;//打印机
    private int totalCount;//打印机数量
    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the connected printers every time the screen resumes, so totalCount matches the
        // printers doPrint sends to. When disconnected, totalCount is set to 0 and the label shows
        // the not-connected text.
        if (MPPrinterUtils.isPrinterConnected()) {
            printerInfos = new ArrayList<>();
            ArrayList<PrinterBean> printerInfo = MPPrinterUtils.getPrinterInfo();
            if (printerInfo != null) {
                printerInfos.addAll(printerInfo);
            }
            totalCount = printerInfos.size();
            tvPrinter.setTextColor(ContextCompat.getColor(this, R.color.mp_color_ui));
            tvPrinter.setText(MPPrinterUtils.getPrinterShowName());
        } else {
            totalCount = 0;
            tvPrinter.setTextColor(ContextCompat.getColor(this, R.color.color_dark_text));
            tvPrinter.setText("未连接");
        }
    }

    @Override
    protected void processLogic() {
        getData();
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvPrint.setOnClickListener(this);
        lltPrinter.setOnClickListener(this);

        mListView.setOnItemClickListener((parent, view, position, id) -> {
            if (position > 0) {
                toPrintModelManager();
            }
        });
    }

    /**
     * Passes the first goods item's field map, or null when there are no goods, and starts the
     * editor for result with request code 101, which onActivityResult handles.
     */
    public void toPrintModelManager() {
        HashMap<String, Object> data = null;
        if (printList != null && printList.size() != 0) {
            data = printList.get(0).fieldMap;
        }
        startActivityForResult(new Intent(this, BCPrintManagerV5_1.class).putExtra("data",
                data), 101);
    }
}
