/*
 * Bottom popup that lists printers from PrinterFactory and hands the chosen printer's type to a
 * listener, then finishes the host activity. flag picks the list: 0 loads the bill printer list
 * using isWifi, and any other value loads the bar printer list. initView builds the popup and
 * loads the default bill list with isWifi false, and setFlag swaps the list at any time. show dims
 * the activity window, and the dismiss listener restores it.
 */
package com.quanoro.mobile.print.bill.ui.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanoro.mobile.print.bean.PrinterSelectorBean;
import com.quanoro.mobile.print.utils.PrinterFactory;
import com.quanoro.mobile.print.utils.UIHelper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import me.box.plugin.printing.R;

public class PrinterSelector extends PopupWindow {
    private final ArrayList<PrinterSelectorBean> printers = new ArrayList<>();
    private final Activity mContext;
    private PrinterAdapter printerAdapter;
    private DoListener doListener;
    /**
     * 0 selects the bill printer list; any other value selects the bar printer list.
     */
    private int flag;
    /**
     * Read only when the bill list is loaded.
     */
    private boolean isWifi = false;

    public PrinterSelector(Activity context) {
        mContext = context;
        initView();
    }

    /**
     * Clears and refills the list in place, then refreshes the adapter, so printerAdapter must
     * already exist; initView therefore calls this last.
     */
    private void initPrinters() {
        printers.clear();
        if (flag == 0) {
            printers.addAll(PrinterFactory.getBillPrinterSelectorList(isWifi));
        } else {
            printers.addAll(PrinterFactory.getBarPrinterSelectorList());
        }
        printerAdapter.notifyDataSetChanged();
    }

    private void initView() {
        @SuppressLint("InflateParams")
        View view = View.inflate(mContext, R.layout.mp_view_printer_selector, null);
        final ListView lvPrinter = view.findViewById(R.id.lv_printer);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Neither focusable nor outside-touchable, so outside taps do not close it.
        setFocusable(false);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.DialogAnimation1);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        printerAdapter = new PrinterAdapter();
        lvPrinter.setAdapter(printerAdapter);
        // dismiss runs first and restores the window alpha, then the listener gets the printer
        // type. The host activity is finished on every selection, whether or not a listener is
        // set.
        lvPrinter.setOnItemClickListener((parent, view12, position, id) -> {
            dismiss();
            if (doListener != null) {
                doListener.onPrinterSelect(printers.get(position).type);
            }
            mContext.finish();
        });
        setOnDismissListener(() -> setBackgroundAlpha(1.0f));
        initPrinters();
    }

    private void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }

    public void setDoListener(DoListener listener) {
        this.doListener = listener;
    }

    /**
     * Same as setFlag(flag, false), which reloads the list.
     */
    public void setFlag(int flag) {
        setFlag(flag, false);
    }

    /**
     * Stores both values and reloads the rows at once; isWifi matters only when flag is 0.
     */
    public void setFlag(int flag, boolean isWifi) {
        this.flag = flag;
        this.isWifi = isWifi;
        initPrinters();
    }

    public void show(int viewId) {
        try {
            if (mContext.isFinishing()) {
                return;
            }
            setBackgroundAlpha(0.8f);
            // Full screen height, so the popup covers the whole height from the bottom up.
            setHeight(UIHelper.getScreenHeight(mContext));
            // viewId must name a view in the activity's layout to serve as anchor.
            View parent = mContext.findViewById(viewId);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            // No dismiss will follow a failed show, so the dimming is reverted here.
            e.printStackTrace();
            setBackgroundAlpha(1f);
        }
    }

    public interface DoListener {
        void onPrinterSelect(int type);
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
            // Every id is 0; the click handler relies on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.mp_item_printer_selector, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PrinterSelectorBean bean = printers.get(position);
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
}
