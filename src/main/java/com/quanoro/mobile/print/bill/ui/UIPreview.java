/*
 * Shows a receipt preview by drawing the parent's template model and the bill print provider's
 * print data into a custom preview view inside a horizontal scroll view. The overridden
 * base-activity hooks set the layout and find the views. They also fetch the provider and render
 * the preview, and the loading state is cleared afterwards. Touches that land on the preview's
 * visible screen area are also passed to a helper, which is reset on each resume, before normal
 * dispatch continues. The top bar's right button closes the screen with SAVE_RESULT_CODE, which
 * the float-window parent turns into a saveModel call.
 */
package com.quanoro.mobile.print.bill.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.bill.ui.view.PrintPreView;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.utils.MPModelUtils;
import com.quanoro.mobile.print.utils.PreviewUtils;
import com.quanoro.mobile.print.utils.PrintConfig;

import me.box.plugin.printing.R;

/**
 * 小票预览的界面
 */

public class UIPreview extends UIWithFloatWindow {

  private PrintPreView printPreView;
  private HorizontalScrollView horizontalScrollView;
  BillPrintProvider billPrintProvider;
  private PreviewUtils previewUtils;

  @Override
  protected void loadViewLayout() {
    super.loadViewLayout();
    // A non-empty title lets the parent add the floating window, and tapping that window only
    // finishes this screen.
    floatTitle = "返回";
    setContentView(R.layout.mp_activity_ui_preview);
  }

  @Override
  protected void findAllViewById() {
    super.findAllViewById();
    printPreView = findViewById(R.id.pre_view);
    horizontalScrollView = findViewById(R.id.h_pre_view);
  }

  @Override
  protected void initData() {
    super.initData();
    setTopBar("预览", "保存");
    // The cast requires the print manager's provider to be a BillPrintProvider; any other type
    // throws ClassCastException here.
    billPrintProvider = (BillPrintProvider) MPPrintManager.getPrintManager().getPrintProvider();
    previewUtils = new PreviewUtils(this, printPreView);
  }

  @Override
  protected void setListener() {
    super.setListener();
  }

  @Override
  protected void processLogic() {
    super.processLogic();
    // Exceptions from rendering are only printed, so the loading state is still cleared below when
    // the preview fails.
    try {
      preview();
    } catch (Exception e) {
      e.printStackTrace();
    }
    setLoading(false);

  }

  private void preview() {

    if (modelData == null) {
      return;
    }

    PrintData printData = billPrintProvider.getPrintObject();

    if (printData == null) {
      return;
    }

    PrintData copyPrintData = printData.copyPrintData();
    MPModelUtils.getPivotInfo(modelData);
    PrintConfig printConfig = MPModelUtils.getPrintConfig(modelData, 1);
    printPreView.setData(modelData, copyPrintData, printConfig.showPrintTime, printConfig.showTechnicalSupport, printConfig.printAllSku);
    // Returns the horizontal scroll to the left edge after new data is set.
    horizontalScrollView.scrollTo(0, 0);

  }

  @Override
  protected void onResume() {
    super.onResume();
    previewUtils.reset();
  }

  @Override
  protected void onFloatClick() {
    finish();
  }

  @Override
  protected void onClick(int id) {
    super.onClick(id);
    if (id == R.id.tv_right) {
      setResult(SAVE_RESULT_CODE);
      finish();
    }
  }

  /**
   * UIWithFloatWindow.onActivityResult checks for this code on request 2222 before calling
   * saveModel.
   */
  public static final int SAVE_RESULT_CODE = 2056;

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {

    // Raw screen coordinates are compared with the preview's global visible rect, so only touches
    // inside it reach previewUtils, while every event still goes through normal dispatch.
    Rect rect = new Rect();
    printPreView.getGlobalVisibleRect(rect);
    if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
      previewUtils.onTouchEvent(ev);
    }

    return super.dispatchTouchEvent(ev);
  }
}
