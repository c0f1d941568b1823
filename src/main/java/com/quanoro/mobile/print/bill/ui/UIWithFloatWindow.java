/*
 * Base for print screens that read a JSON template model from the intent and show a floating
 * window labelled with floatTitle while resumed. onResume posts a task to add the window 200 ms
 * later. The window is added only when showFloatWindow is set, floatTitle is non-empty and no
 * window is up yet. onPause cancels the pending task and removes the window. The header, body and
 * footer getters filter the model's item list by type 1, 2 and 3. goPreview sends the model to
 * UIPreview with request 2222, and a SAVE_RESULT_CODE result calls saveModel, which subclasses may
 * override.
 */
package com.quanoro.mobile.print.bill.ui;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.quanoro.mobile.print.bill.ui.bean.ModelItem;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.utils.MPModelUtils;
import com.quanoro.mobile.print.utils.window.MPWindowManager;
import com.quanoro.mobile.print.view.WindowTextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import me.box.plugin.printing.R;

/**
 * 带有浮动窗口的界面,子类在onResume的时候就能显示浮动窗口
 */

public abstract class UIWithFloatWindow extends PrintBaseActivity {

  /**
   * Stays null when the intent has no "modelData" extra; the list getters below dereference it
   * without a check.
   */
  protected PrintModelData modelData;
  protected String floatTitle = "";
  /**
   * Keeps addWindowTask from adding a second window between one resume and the next pause.
   */
  private boolean windowAdded = false;
  protected boolean showFloatWindow = false;
  /**
   * Runs on tvRight's message queue; an empty floatTitle adds nothing and leaves windowAdded
   * false.
   */
  private final Runnable addWindowTask = () -> {
    if (showFloatWindow && !windowAdded) {
      if (!TextUtils.isEmpty(floatTitle)) {
        addFloatingWindow();
        windowAdded = true;
      }
    }
  };

  @Override
  /**
   * 加载页面资源
   */
  protected void loadViewLayout() {
    super.loadViewLayout();
    // A missing or empty extra leaves modelData null.
    String modelDataJson = getIntent().getStringExtra("modelData");
    if (!TextUtils.isEmpty(modelDataJson)) {
      modelData = new Gson().fromJson(modelDataJson, PrintModelData.class);
    }
  }

  /**
   * 获取头部字段数据列表
   */
  protected ArrayList<ModelItem> getHeaderList() {

    // Writes an empty list into the model itself, so MPModelUtils never receives a null list.
    if (modelData.ItemList == null) {
      modelData.ItemList = new ArrayList<>();
    }

    return MPModelUtils.getModelItemByType(1,
        modelData.ItemList);
  }

  /**
   * 获取押脚字段数据列表
   */
  protected ArrayList<ModelItem> getFooterList() {
    if (modelData.ItemList == null) {
      modelData.ItemList = new ArrayList<>();
    }

    return MPModelUtils.getModelItemByType(3,
        modelData.ItemList);
  }

  /**
   * 获取商品数据列表
   */
  protected ArrayList<ModelItem> getBodyList() {
    if (modelData.ItemList == null) {
      modelData.ItemList = new ArrayList<>();
    }

    return MPModelUtils.getModelItemByType(2,
        modelData.ItemList);
  }

  @Override
  /**
   * 按钮的点击
   * @param id 点击的view的id
   */
  protected void onClick(int id) {
    super.onClick(id);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // On API 23 and above, a denied overlay permission only produces a toast, with no retry.
    if (requestCode == 1111) {
      if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        if (!Settings.canDrawOverlays(this)) {
          showToast("如果需要在编辑模板时预览效果,请打开悬浮窗权限");
        }
      }
    } else {
      // Only a preview closed through its save button triggers saveModel; other results are
      // ignored.
      if (requestCode == 2222 && resultCode == UIPreview.SAVE_RESULT_CODE) {
        saveModel();
      }
    }

  }

  public void saveModel() {

  }

  @Override
  protected void onPause() {
    super.onPause();
    // Cancelling the pending task keeps a window from appearing if the screen pauses within 200 ms
    // of resuming.
    tvRight.removeCallbacks(addWindowTask);
    // Removal and the flag reset depend on the same non-empty title check that guards adding.
    if (!TextUtils.isEmpty(floatTitle)) {
      MPWindowManager windowManager = MPWindowManager.getWindowManager();
      windowManager.removeWindowView(this);
      windowAdded = false;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    tvRight.postDelayed(addWindowTask, 200);
  }

  private void addFloatingWindow() {

    MPWindowManager windowManager = MPWindowManager.getWindowManager();
    // The window uses the R.id.root view's window token, and its click goes to the subclass's
    // onFloatClick.
    windowManager.addWindow(this, floatTitle,
        findViewById(R.id.root).getWindowToken(), new WindowTextView.OnWindowClickListener() {
          @Override
          public void onClick() {
            onFloatClick();
          }
        });

  }

  protected abstract void onFloatClick();

  protected void goPreview() {
    goPreview(modelData);
  }

  protected void goPreview(PrintModelData printModelData) {

    // With no model, loading is cleared and nothing starts. Otherwise the result of Gson().toJson goes
    // into the "modelData" extra that UIPreview reads in loadViewLayout.
    if (printModelData == null) {
      setLoading(false);
      return;
    }

    Intent intent = new Intent(this, UIPreview.class);
    String string = new Gson().toJson(printModelData);
    intent.putExtra("modelData", string);
    startActivityForResult(intent, 2222);

  }

}
