/*
 * Lists print templates, checks the one matching the current PrintData's mdlId and modelId, and
 * gives each row edit, copy and delete actions. Edit and copy both build a new PrintData from the
 * row's ids and the current fields data. They then start the screen from
 * MPUIFactory.getPrintManagerIntent with request code 1, and copy also sets a "copy" flag. Delete
 * asks for confirmation, then has the bill provider's model provider remove the template by
 * modelId. The row leaves the list only after the provider reports success. setPrintData has to
 * come before rows are drawn, since getView reads printData's fields.
 */
package com.quanoro.mobile.print.bill.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.ui.bean.MPPrintModel;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.printV4_6.MPUIFactory;
import com.quanoro.mobile.print.provider.BillDataCallback;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.utils.DialogUtil;
import com.quanoro.mobile.print.utils.MPModelUtils;
import com.quanoro.mobile.print.utils.ToastUtils;

import androidx.core.content.ContextCompat;

import java.util.List;

import me.box.plugin.printing.R;

public class PrintModelAdapter extends BaseAdapter {

  private Context context;
  private List<MPPrintModel> mList;
  /**
   * Must be set before the list is drawn, because getView and the edit and copy handlers read it
   * directly.
   */
  private PrintData printData;

  public PrintModelAdapter(Context context, List<MPPrintModel> mList) {
    this.context = context;
    this.mList = mList;
  }

  @Override
  public int getCount() {
    return mList.size();
  }

  public void setPrintData(PrintData printData) {
    this.printData = printData;
  }

  @Override
  public Object getItem(int position) {
    return mList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = null;

    if (convertView == null) {
      convertView = View.inflate(context, R.layout.mp_item_print_model, null);
      viewHolder = new ViewHolder(convertView);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    MPPrintModel data = mList.get(position);
    // 显示模板的名称
    viewHolder.tvTitle.setText(MPModelUtils.getModelTitle(data));

    // Both ids must match, so a row with the same mdlId but a different modelId gets no check;
    // TextUtils.equals treats two null mdlIds as equal.
    if (TextUtils.equals(data.mdlId, printData.mdlId)
        && data.modelId == printData.modelId) {
      // 当前的模板和已经选中的模板一致的话.就需要显示出来打勾
      viewHolder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mp_print_model_selected, 0);
      viewHolder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.mp_color_ui));
    } else {
      // 当前的模板不是已经选中的模板,则不需要勾
      viewHolder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      viewHolder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
    }

    // 修改的点击事件
    viewHolder.tvEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only the two ids and fieldsData are filled in; every other PrintData field keeps its
        // default.
        PrintData data1 = new PrintData();
        data1.mdlId = data.mdlId;
        data1.modelId = data.modelId;
        // Shares printData's fieldsData reference as read at click time, not at bind time.
        data1.fieldsData = printData.fieldsData;

        Intent intent = MPUIFactory.getPrintManagerIntent(context);
        // putExtra takes an object only as Serializable or Parcelable, so PrintData must be one of
        // these for this call to compile.
        intent.putExtra("data", data1);

        ((Activity) context).startActivityForResult(intent, 1);

      }
    });

    // 复制模板的点击事件
    viewHolder.tvCopy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PrintData data1 = new PrintData();
        data1.mdlId = data.mdlId;
        data1.modelId = data.modelId;
        data1.fieldsData = printData.fieldsData;
        Intent intent = MPUIFactory.getPrintManagerIntent(context);
        intent.putExtra("data", data1);
        // The only difference from the edit action is this flag, which the started screen reads to
        // tell copying from editing.
        intent.putExtra("copy", true);

        ((Activity) context).startActivityForResult(intent, 1);
      }

    });

    viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The remove request is sent only when the dialog's confirm button is pressed.
        DialogUtil.showTipsDialog(context, "删除模板?", "取消", "删除", new DialogUtil.DialogListener() {
          @Override
          public void onSure() {
            super.onSure();
            // Passes the row's template; the local entry is removed by that template, not by position.
            deleteModel(position, data);
          }
        });
      }
    });

    return convertView;
  }

  /**
   * 删除模板
   */
  private void deleteModel(int index, MPPrintModel model) {

    BillPrintProvider billPrintProvider = (BillPrintProvider) MPPrintManager.getPrintManager().getPrintProvider();

    // The request carries just modelId, so the provider identifies the template by that id alone.
    billPrintProvider.getModelProvider().removeModel(model.modelId, new BillDataCallback() {

      @Override
      public void onSuccess() {
        super.onSuccess();
        ToastUtils.showCenterToast(context.getApplicationContext(), "模板删除成功", Toast.LENGTH_SHORT);
        // List.remove(Object) drops the first element equal to model, and the refresh redraws the
        // remaining rows.
        mList.remove(model);
        notifyDataSetChanged();
      }

      @Override
      public void onFailure() {
        super.onFailure();
        // On failure the list and selection are left as they were, and only a toast is shown.
        ToastUtils.showCenterToast(context.getApplicationContext(), "模板删除失败", Toast.LENGTH_SHORT);

      }
    });
  }

  /**
   * Holds one row's views; edit, copy and delete are kept as plain Views because only their click
   * listeners are used.
   */
  private class ViewHolder {

    TextView tvTitle;

    View tvEdit;

    View tvCopy;

    View tvDelete;

    ViewHolder(View convertView) {
      tvTitle = convertView.findViewById(R.id.tv_title);
      tvEdit = convertView.findViewById(R.id.llt_edit);
      tvCopy = convertView.findViewById(R.id.llt_copy);
      tvDelete = convertView.findViewById(R.id.llt_delete);
    }
  }
}
