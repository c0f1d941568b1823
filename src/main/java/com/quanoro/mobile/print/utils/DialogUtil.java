/*
 * Builds and shows modal dialogs from the plugin's layouts in the CustomDialog style. Each show
 * method creates a new Dialog, inflates its layout and fills its views. Where a listener applies,
 * each button first dismisses the dialog and then calls the matching DialogListener callback, if
 * one was given. setCustomerDialogAttributes then sets the content view, the cancel flags,
 * centered gravity and a wrap-content size before show. getLoadingDialog stops short of show and
 * hands the dialog to the caller. Tips dialogs report through onSure() and input dialogs through
 * onSure(String).
 */
package com.quanoro.mobile.print.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.box.plugin.printing.R;

/**
 * @Title: DialogUtil.java
 */
public class DialogUtil {

    /**
     * 创建自定义布局的dailog弹出框
     *
     * @param dialog                       弹出层
     * @param view                         目标view
     * @param gravity                      显示位置
     * @param isCanceledOnTouchOutside     点击外部是否可取消
     * @param isCancelable                 点击back键是否可用
     * @param dialogWidth                  宽度
     * @param dialogHeight                 高度
     */
    public static void setCustomerDialogAttributes(Dialog dialog, View view, int gravity, boolean isCanceledOnTouchOutside,
                                                    boolean isCancelable, int dialogWidth, int dialogHeight) {
        //设置点击周围是否不可用
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        //设置点击back键是否可用
        dialog.setCancelable(isCancelable);
        // The view becomes the content before the window is read. If getWindow returns null, the
        // content and cancel flags still apply and only gravity and size are skipped.
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            return;
        }
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Gravity positions the whole window. Width and height take pixels or
        // ViewGroup.LayoutParams constants; every caller here passes WRAP_CONTENT.
        lp.gravity = gravity;
        //设置宽高
        lp.width = dialogWidth;
        lp.height = dialogHeight;
    }


    /**
     * 提示框
     *
     * @param context           context
     * @param gravity           内容文本的对齐方式。参考@{@link Gravity}
     * @param title             对话框标题
     * @param content           内容信息
     * @param cancelText        取消按钮显示内容
     * @param confirmText       确认按钮显示内容
     * @param isCancelable      点击back键是否可用
     * @param listener          回调接口
     */
    public static void showTipsDialog(Context context, int gravity, String title, String content, String cancelText, String confirmText,
                                      boolean isCancelable, final DialogListener listener) {

        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mp_dialog_tips1, null);
        TextView tv_title = dialogLayout.findViewById(R.id.tv_title);
        TextView tv_hint = dialogLayout.findViewById(R.id.tv_message);
        TextView btnConfirm = dialogLayout.findViewById(R.id.btn_confirm);
        TextView btnCancel = dialogLayout.findViewById(R.id.btn_cancel);
        // The gravity argument aligns only the message text. The window itself is always centered
        // by the attribute call below.
        tv_hint.setGravity(gravity);
        tv_title.setText(title);
        tv_hint.setText(content);
        // A null or empty button text hides that button. With both hidden, the dialog closes only
        // by back key or outside touch, and only when isCancelable is true.
        if (!TextUtils.isEmpty(cancelText)) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(cancelText);
        } else
            btnCancel.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(confirmText)) {
            btnConfirm.setVisibility(View.VISIBLE);
            btnConfirm.setText(confirmText);
        } else
            btnConfirm.setVisibility(View.GONE);
        // The dialog is dismissed before the callback, so the listener runs with it already closed
        // and may open another dialog.
        btnConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null)
                listener.onSure();
        });

        // Closing by back key or outside touch does not run this handler, so onCancel is not
        // called in those cases.
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null)
                listener.onCancel();
        });
        // isCancelable governs both outside touches and the back key.
        setCustomerDialogAttributes(dialog, dialogLayout, Gravity.CENTER, isCancelable, isCancelable, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }


    /**
     * 提示框
     *
     * @param context       context
     * @param title         对话框标题
     * @param cancelText    取消按钮显示内容
     * @param confirmText   确认按钮显示内容
     * @param listener      回调接口
     */
    public static void showTipsDialog(Context context, String title, String cancelText, String confirmText, final DialogListener listener) {

        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        // This variant uses a layout with one text view that shows the title as the message. It is
        // always cancelable by back key or outside touch.
        LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mp_dialog_tips, null);
        TextView tv_hint = dialogLayout.findViewById(R.id.tv_hint);
        TextView btnConfirm = dialogLayout.findViewById(R.id.btn_confirm);
        TextView btnCancel = dialogLayout.findViewById(R.id.btn_cancel);
        tv_hint.setText(title);
        if (!TextUtils.isEmpty(cancelText)) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(cancelText);
        } else
            btnCancel.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(confirmText)) {
            btnConfirm.setVisibility(View.VISIBLE);
            btnConfirm.setText(confirmText);
        } else
            btnConfirm.setVisibility(View.GONE);
        btnConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null)
                listener.onSure();
        });

        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null)
                listener.onCancel();
        });
        setCustomerDialogAttributes(dialog, dialogLayout, Gravity.CENTER, true, true, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }


    /**
     * 获取笼统加载 dialog
     *
     * @param context   context
     * @param strHint   显示的文本
     */
    public static Dialog getLoadingDialog(Context context, String strHint) {
        // The dialog is returned unshown, and the caller must show and dismiss it. Outside touches
        // do not close it, but the back key does.
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.mp_dialog_loading, null);
        TextView loadMessage = dialogView.findViewById(R.id.tv_toast);
        // A null or empty hint falls back to the default "加载中…" text.
        loadMessage.setText(TextUtils.isEmpty(strHint) ? "加载中…" : strHint);
        setCustomerDialogAttributes(dialog, dialogView, Gravity.CENTER, false, true,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }


    /**
     * 对话框输入
     *
     * @param context       context
     * @param inputType     输入框类型 sce {@link android.text.InputType}
     * @param title         对话框标题
     * @param placeholder   提示
     * @param listener      回调
     */
    public static void showInputDialog(Context context, int inputType, String title, String placeholder, final DialogListener listener) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mp_dialog_input_, null);
        TextView tv_hint = dialogLayout.findViewById(R.id.tv_hint);
        EditText edtv_input = dialogLayout.findViewById(R.id.edtv_input);
        TextView btnConfirm = dialogLayout.findViewById(R.id.btn_confirm);
        TextView btnCancel = dialogLayout.findViewById(R.id.btn_cancel);
        tv_hint.setText(title);
        // The InputType value sets the keyboard and masking, such as numbers only or password
        // dots.
        edtv_input.setInputType(inputType);
        if (!TextUtils.isEmpty(placeholder)) {
            edtv_input.setHint(placeholder);
        }
        // The text is read and trimmed before dismissal and passed to onSure(String). The
        // no-argument onSure() is never called by this dialog, so the listener must override the
        // String form.
        btnConfirm.setOnClickListener(v -> {
            String text = edtv_input.getText().toString().trim();
            dialog.dismiss();
            if (listener != null)
                listener.onSure(text);
        });
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null)
                listener.onCancel();
        });
        // Outside touches do not close it, so typed text survives a stray tap. The back key still
        // closes it without calling onCancel.
        setCustomerDialogAttributes(dialog, dialogLayout, Gravity.CENTER, false, true, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Works like the input dialog above, but fills the field with content instead of setting a
     * hint, and keeps the layout's own input type.
     */
    public static void showInputDialog(Context context, String title, String content, final DialogListener listener) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mp_dialog_input_, null);
        TextView tv_hint = dialogLayout.findViewById(R.id.tv_hint);
        EditText edtv_input = dialogLayout.findViewById(R.id.edtv_input);
        TextView btnConfirm = dialogLayout.findViewById(R.id.btn_confirm);
        TextView btnCancel = dialogLayout.findViewById(R.id.btn_cancel);
        tv_hint.setText(title);
        if (!TextUtils.isEmpty(content)) {
            edtv_input.setText(content);
        }
        btnConfirm.setOnClickListener(v -> {
            String text = edtv_input.getText().toString().trim();
            dialog.dismiss();
            if (listener != null)
                listener.onSure(text);
        });
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null)
                listener.onCancel();
        });
        setCustomerDialogAttributes(dialog, dialogLayout, Gravity.CENTER, false, true, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }


    /**
     * 帮助内容dialog
     *
     * @param context   context
     * @param resId     图片资源
     */
    public static void showHelpDialog(Context context, int resId) {
        // Shows the image resource with one button that only dismisses. There is no callback, and
        // back key or outside touch also close it.
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mp_dialog_help, null);
        ImageView image_help = dialogLayout.findViewById(R.id.image_help);
        TextView btn_confirm = dialogLayout.findViewById(R.id.btn_confirm);
        image_help.setImageResource(resId);
        btn_confirm.setOnClickListener(v -> dialog.dismiss());
        setCustomerDialogAttributes(dialog, dialogLayout, Gravity.CENTER, true, true, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }


    /**
     * 对话框回调
     */
   public abstract static class DialogListener {
        /**
         * Every callback is an empty default, so a subclass overrides only those it needs.
         * onSure(String) serves the input dialogs, onSure() the tips dialogs, and onCancel both.
         */
        public void onSure(String content) {
        }

        public void onSure() {
        }

        public void onCancel() {
        }
    }
}
