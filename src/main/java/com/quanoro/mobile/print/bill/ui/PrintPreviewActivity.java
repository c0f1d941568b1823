/*
 * Shows a bill print preview through BillPrintPreviewFragment and prints it from the top bar
 * button or automatically. In batch mode, as reported by the print provider, each onResume prints
 * after 500 ms when a printer is connected. Printing before the preview listener reports loading
 * finished asks for confirmation first. Touches inside the preview view are also passed to
 * PreviewUtils, which is reset on every resume.
 */
package com.quanoro.mobile.print.bill.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.ui.fragment.BillPrintPreviewFragment;
import com.quanoro.mobile.print.bill.ui.view.PrintPreView;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.utils.DialogUtil;
import com.quanoro.mobile.print.utils.MPPrinterUtils;
import com.quanoro.mobile.print.utils.PreviewUtils;

import me.box.plugin.printing.R;

public class PrintPreviewActivity extends PrintBaseActivity {

    private BillPrintPreviewFragment previewFragment;

    private View preView;
    private PreviewUtils previewUtils;

    /**
     * Batch mode flag: it turns on auto-printing in onResume and stops onDestroy from releasing
     * the print manager.
     */
    private boolean autoPrint = false;

    private PrintPreView.OnLoadFinishListener finishListener = new PrintPreView.OnLoadFinishListener() {
        @Override
        public void onFinish() {

        }
    };

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_activity_print_preview);
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        previewFragment = (BillPrintPreviewFragment) getFragmentManager().findFragmentById(R.id.mp_fragment);
    }

    @Override
    protected void initData() {
        super.initData();
        setTopBar("打印预览", "打印");
        tvRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mp_printer_white, 0);

        // The provider is cast to BillPrintProvider, so this screen expects the print manager to
        // hold one.
        autoPrint = ((BillPrintProvider) MPPrintManager.getPrintManager().getPrintProvider()).isBatchPrint();

        preView = previewFragment.getPreView();
        previewUtils = new PreviewUtils(this, preView);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        super.setListener();
        previewFragment.setFinishListener(finishListener);
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
        if (id == R.id.tv_right) {
            print();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        previewUtils.reset();

        if (autoPrint) {
            if (!MPPrinterUtils.isPrinterConnected()) {
                showToast("未连接打印机");
            } else {
                // Posting on the right button runs print on the UI thread 500 ms after the screen
                // resumes.
                tvRight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        print();
                    }
                }, 500);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void print() {
        // If the preview has not reported loading finished, a dialog offers waiting ("再等等") or
        // printing anyway ("继续打印"); only the second prints.
        if (!finishListener.isFinish()) {
            DialogUtil.showTipsDialog(context, getResources().getString(R.string.print_tip), "再等等", "继续打印", new DialogUtil.DialogListener() {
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

    private void doPrint() {
        previewFragment.print();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // In batch mode the print manager is not released when this screen closes.
        if (!autoPrint) {
            MPPrintManager.getPrintManager().release();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //获取控件区域
        Rect frame = new Rect();
        // getGlobalVisibleRect and getRawX/getRawY all use screen coordinates, so they can be
        // compared directly.
        preView.getGlobalVisibleRect(frame);

        //获取触摸区域
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        if (frame.contains(x, y)) {
            previewUtils.onTouchEvent(ev);
        }
        // The event always continues to normal dispatch, so the buttons and the fragment still
        // receive it whether or not PreviewUtils saw it.
        return super.dispatchTouchEvent(ev);
    }
}
