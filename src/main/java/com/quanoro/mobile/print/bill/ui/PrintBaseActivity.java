/*
 * Base activity for the printing screens. onCreate closes the screen when the print manager has no
 * provider and its type is 0. Otherwise it runs a fixed template: loadViewLayout, findAllViewById,
 * setUIStyle, initData, setListener and processLogic, which subclasses override and call super to
 * keep the shared top bar. View clicks are routed to an int-id onClick, which hides the keyboard
 * and finishes on the back icon. One loading dialog, created lazily, is shown and hidden through
 * setLoading and closed on pause and stop.
 */
package com.quanoro.mobile.print.bill.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.utils.DialogUtil;
import com.quanoro.mobile.print.utils.InputMethodUtil;
import com.quanoro.mobile.print.utils.ToastUtils;

import androidx.core.content.ContextCompat;

import me.box.plugin.printing.R;

public class PrintBaseActivity extends Activity implements View.OnClickListener {
    protected ImageView ivBack;
    protected TextView tvTitle;
    protected TextView tvRight;

    /**
     * Set to this in onCreate and again in initData.
     */
    protected Context context;

    /**
     * Created on first show and reused for every later show.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Finishing here skips init, so none of the template steps run.
        if (MPPrintManager.getPrintManager().getPrintProvider() == null
                && MPPrintManager.getPrintManager().getType() == 0) {
            finish();
            return;
        }
        init();
    }

    /**
     * Order matters: the content view must be set before views are looked up, and ivBack and
     * tvRight must be found before setUIStyle and setListener dereference them.
     */
    protected void init() {
        loadViewLayout();
        findAllViewById();
        setUIStyle();
        initData();
        setListener();
        processLogic();
    }

    protected void loadViewLayout() {
    }

    protected void findAllViewById() {
        initTop();
    }

    protected void setListener() {
        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    /**
     * The default opens the loading dialog; the screens here override it without calling super to
     * avoid that.
     */
    protected void processLogic() {
        setLoading(true);
    }

    protected void initData() {
        context = this;
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Asks for write-storage permission on Android M and later when it is not yet granted,
        // using request code 4744.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 4744);
        }
    }

    protected void initTop() {
        ivBack = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
    }

    protected void setUIStyle() {
        ivBack.setImageResource(R.drawable.mp_back);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//表示该 Window 需要负责系统状态栏的背景绘制。
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.mp_color_ui));
        }
    }

    @Override
    public void onClick(View v) {
        onClick(v.getId());
    }

    /**
     * Overrides should call super so that the keyboard is hidden and the back icon still finishes
     * the screen.
     */
    protected void onClick(int id) {
        InputMethodUtil.hideInputMethod(this);
        if (id == R.id.iv_left) {
            finish();
        }
    }

    protected void runOnThread(Runnable runnable) {
        // Posts the runnable to the main thread through tvRight's handler after 10 ms; no new
        // thread is started.
        tvRight.postDelayed(runnable, 10);
    }

    protected void setTopBar(String title, String tvMore) {
        tvTitle.setText(title);
        // A right label equal to the save text gets a check mark appended, and an empty label
        // hides the right view.
        if (TextUtils.equals("保存", tvMore)) tvMore += " √";
        if (!TextUtils.isEmpty(tvMore)) {
            tvRight.setText(tvMore);
            tvRight.setVisibility(View.VISIBLE);
        } else {
            tvRight.setVisibility(View.GONE);
        }
    }

    protected void showErrorTips() {
        showToast("请检查网络连接");
        setLoading(false);
    }

    protected void showToast(String text) {
        ToastUtils.showCenterToast(context, text, Toast.LENGTH_SHORT);
    }

    public void setLoading(boolean showLoading) {
        setLoading(showLoading, "请稍后...");
    }

    protected void setLoading(boolean showLoading, String msg) {
        // Show calls are ignored while finishing, so no dialog is shown on a closing window.
        if (showLoading && isFinishing()) return;
        if (showLoading) {
            if (null == loadingDialog) {
                // The dialog keeps the message of the first call that created it; later messages
                // passed here are not applied.
                loadingDialog = DialogUtil.getLoadingDialog(this, msg);
            }
            // A dialog already showing is cancelled and shown again rather than stacked.
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The toast and the loading dialog are cleared whenever the screen leaves the foreground.
        ToastUtils.cancelToast();
        setLoading(false);
    }

    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden after the finish call, for every path that closes the screen.
        InputMethodUtil.hideInputMethod(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        setLoading(false);
    }
}
