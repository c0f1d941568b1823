/*
 * Bottom popup that lets the user pick a print method from a set of integer type codes. setTypes
 * turns the codes into labelled rows, the adapter renders them, and a row tap reports the chosen
 * code and closes the popup. show dims the activity window while the popup is up, and the dismiss
 * listener restores full opacity. Construct it, set the listener and types, then call show.
 */
package com.quanoro.mobile.print.bill.ui.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanoro.mobile.print.utils.UIHelper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import me.box.plugin.printing.R;

public class PrintTypeSelector extends PopupWindow {
    /**
     * Host activity: it supplies the inflater, the window whose alpha changes, and the anchor view
     * for show.
     */
    private final Activity mContext;
    /**
     * Rows in display order; the adapter and the click handler both index this list by position.
     */
    private final ArrayList<PrintTypeBean> printers = new ArrayList<>();
    private PrinterAdapter printerAdapter;
    private OnPrintTypeSelectListener printTypeSelectListener;

    public PrintTypeSelector(Activity context) {
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.mp_view_printer_selector, null);
        final ListView lvPrinter = view.findViewById(R.id.lv_printer);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText("请选择打印方式");
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Neither focusable nor outside-touchable, so a tap outside does not close it; it closes
        // after a selection or an explicit dismiss.
        setFocusable(false);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.DialogAnimation1);
        // Translucent black backdrop behind the list.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        printerAdapter = new PrinterAdapter();
        lvPrinter.setAdapter(printerAdapter);
        // The listener receives the type code before the popup closes; getItemId is 0 for every
        // row, so only the position identifies the choice.
        lvPrinter.setOnItemClickListener((parent, view1, position, id) -> {
            if (printTypeSelectListener != null) {
                printTypeSelectListener.onPrintTypeSelected(printers.get(position).type);
            }
            dismiss();
        });
        // Undoes the 0.8 dimming from show whenever the popup closes, whether by selection or by
        // dismiss().
        setOnDismissListener(() -> setBackgroundAlpha(1.0f));
    }

    private void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, not the popup, dimming everything behind
        // it.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }

    public void setPrintTypeSelectListener(OnPrintTypeSelectListener printTypeSelectListener) {
        this.printTypeSelectListener = printTypeSelectListener;
    }

    /**
     * types must not be null. Rows always come out in the fixed order 2, 6, 5, 1 whatever the
     * input order, and other codes are ignored. Example: [1, 2] gives the row for 2 first, then
     * the row for 1.
     */
    public void setTypes(ArrayList<Integer> types) {
        printers.clear();
        if (types.contains(2)) {
            printers.add(new PrintTypeBean(2, "蓝牙打印"));
        }
        if (types.contains(6)) {
            printers.add(new PrintTypeBean(6, "云打印"));
        }
        if (types.contains(5)) {
            printers.add(new PrintTypeBean(5, "Wifi打印"));
        }
        if (types.contains(1)) {
            printers.add(new PrintTypeBean(1, "PC打印"));
        }
        printerAdapter.notifyDataSetChanged();
    }

    /**
     * viewId must name a view in the activity's layout to anchor the popup; nothing is shown while
     * the activity is finishing.
     */
    public void show(int viewId) {
        try {
            if (mContext.isFinishing()) {
                return;
            }
            setBackgroundAlpha(0.8f);
            // Half the screen height plus 50, overriding the wrap-content height set in initView;
            // a screen height of 1920 gives 1010.
            setHeight(UIHelper.getScreenHeight(mContext) / 2 + 50);
            View parent = mContext.findViewById(viewId);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            setBackgroundAlpha(1f);
        }
    }

    public interface OnPrintTypeSelectListener {
        void onPrintTypeSelected(int type);
    }

    private class PrinterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return printers.size();
        }

        @Override
        public Object getItem(int position) {
            return printers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in the tag; the text and colour are set again
            // on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.mp_item_printer_selector, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PrintTypeBean bean = printers.get(position);
            holder.tvName.setText(bean.name);
            holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.color_dark_text));
            return convertView;
        }

        class ViewHolder {
            TextView tvName;

            ViewHolder(View itemView) {
                tvName = itemView.findViewById(R.id.tv_description);
            }
        }
    }

    private class PrintTypeBean {
        int type;
        String name;

        PrintTypeBean(int type, String name) {
            this.type = type;
            this.name = name;
        }
    }
}
