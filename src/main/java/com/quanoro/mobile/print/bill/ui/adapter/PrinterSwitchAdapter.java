/*
 * Backs a RecyclerView list of printers in which each PrinterBean's state picks both the row
 * layout and, for printer rows, the connect button. States 0 and 1 become printer rows with a
 * name, a type label, a connect or disconnect button and a more menu, and state 2 and higher
 * become section headers. User actions on a row are handed to the PrinterOp set through
 * setPrinterOp. A renamed printer has its new name written into its bean before onSave is called.
 */
package com.quanoro.mobile.print.bill.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quanoro.mobile.print.bean.PrinterBean;
import com.quanoro.mobile.print.bill.bean.PrinterInfo;
import com.quanoro.mobile.print.utils.InputMethodUtil;
import com.quanoro.mobile.print.utils.window.MPIconWindowMenus;
import com.quanoro.mobile.print.view.FinishComposingEditText;

import java.util.ArrayList;

import me.box.plugin.printing.R;

public class PrinterSwitchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The same list object passed to the constructor, not a copy, so adapter positions index
     * straight into the caller's list and changes to a bean here are seen by the caller.
     */
    private ArrayList<PrinterBean> printerInfos;
    private Context context;
    private PrinterOp printerOp;

    public PrinterSwitchAdapter(Context context, ArrayList<PrinterBean> list) {
        this.context = context;
        this.printerInfos = list;
    }

    /**
     * Maps PrinterInfo type constants to a display label; any type that is not cloud, PC or WIFI,
     * including unknown values, is labelled as Bluetooth printing.
     */
    private String getPrintType(int type) {
        if(type == PrinterInfo.PRINTER_TYPE_CLOUD){
            return "云打印";
        }else if(type == PrinterInfo.PRINTER_TYPE_PC){
            return "电脑打印";
        }else if(type == PrinterInfo.PRINTER_TYPE_WIFI){
            return "WIFI打印";
        }else {
            return "蓝牙打印";
        }
    }

    @Override
    public int getItemCount() {
        return printerInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's state doubles as the view type, so RecyclerView only recycles holders between
        // rows with the same state, and onCreateViewHolder chooses the layout from this value.
        return printerInfos.get(position).state;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class that onCreateViewHolder created for this state, so a
        // title holder only binds header states and a list holder only binds printer rows.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).bind(position);
        } else {
            ((ListViewHolder) holder).bind(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // states below 2 are printer rows, the rest are section titles
        if (viewType < 2) {
            return new ListViewHolder(LayoutInflater.from(context).inflate(R.layout.mp_item_printer_switch_list, parent, false));
        } else {
            return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.mp_item_printer_switch_title, parent, false));
        }
    }

    /**
     * Can be left unset or set later; every callback site checks for null, so without it clicks
     * only change the row's own views and bean.
     */
    public void setPrinterOp(PrinterOp printerOp) {
        this.printerOp = printerOp;
    }

    /**
     * Callbacks for row actions; each receives the PrinterBean instance stored in the list at the
     * bound position.
     */
    public interface PrinterOp {
        void onSave(PrinterBean info);

        void onDelete(PrinterBean info);

        void onSwitch(PrinterBean info);

        void onDisconnect(PrinterBean info);
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        FinishComposingEditText etName;
        TextView tvType;
        TextView tvSwitch;
        ImageView imageMore;

        ListViewHolder(View itemView) {
            super(itemView);
            etName = itemView.findViewById(R.id.tv_name);
            tvSwitch = itemView.findViewById(R.id.tv_disconnect);
            tvType = itemView.findViewById(R.id.tv_type);
            imageMore = itemView.findViewById(R.id.image_more);

        }

        /**
         * Text, styling and all three listeners are reassigned on each bind so that a recycled
         * holder acts on the bean at its new position.
         */
        void bind(int position) {
            PrinterBean printerInfo = printerInfos.get(position);
            if (printerInfo == null) {
                return;
            }
            etName.setText(printerInfo.name);
            tvType.setText(getPrintType(printerInfo.type));
            // State 0 shows a filled connect button; any other printer-row state, that is 1, shows
            // an outlined disconnect button.
            if (printerInfo.state == 0) {
                tvSwitch.setText("连接");
                tvSwitch.setBackground(ContextCompat.getDrawable(context,R.drawable.mp_shape_red_conner_button));
                tvSwitch.setTextColor(ContextCompat.getColor(context,R.color.mp_color_white));
            } else {
                tvSwitch.setText("断开");
                tvSwitch.setBackground(ContextCompat.getDrawable(context,R.drawable.mp_shape_conner_gray_frame));
                tvSwitch.setTextColor(ContextCompat.getColor(context,R.color.color_dark_text));
            }
            tvSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (printerOp != null) {
                        // The state is read at click time rather than bind time, so the click
                        // follows the bean's current state even if it changed after binding.
                        if (printerInfo.state == 0) {
                            printerOp.onSwitch(printerInfo);
                        } else {
                            printerOp.onDisconnect(printerInfo);
                        }
                    }
                }
            });

            imageMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Two-icon popup anchored on the more button; index 0 starts editing and index
                    // 1 deletes, matching the order of the two drawables passed here.
                    new MPIconWindowMenus(context, R.drawable.mp_image_edit, R.drawable.mp_image_delete)
                            .setAnchorView(imageMore)
                            .setMenuListener(new MPIconWindowMenus.OnMenuListener() {
                                @Override
                                public void onMenuClick(int index) {
                                    if (index == 0) {
                                        // Editing is enabled only from this menu: the name field
                                        // becomes focusable, takes focus with a visible cursor,
                                        // and the soft keyboard is shown.
                                        etName.setFocusable(true);
                                        etName.setFocusableInTouchMode(true);
                                        etName.requestFocus();
                                        etName.setCursorVisible(true);
                                        InputMethodUtil.showInputMethod(context);
                                    } else if (index == 1) {
                                        if (printerOp != null) {
                                            printerOp.onDelete(printerInfo);
                                        }
                                    }
                                }
                            })
                            .show(0);
                }
            });
            etName.setOnFinishComposingListener(new FinishComposingEditText.OnFinishComposingListener() {
                @Override
                public void finishComposing() {
                    // The edited text goes straight into the shared bean before onSave, so the
                    // list holds the new name even when no PrinterOp is set; cursor and
                    // focusability are then switched off again.
                    printerInfo.name = etName.getText().toString();
                    etName.setCursorVisible(false);
                    etName.setFocusable(false);
                    if (printerOp != null) {
                        printerOp.onSave(printerInfo);
                    }
                }
            });
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvRemarks;

        public TitleViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvRemarks = itemView.findViewById(R.id.tv_remarks);
        }

        void bind(int position) {
            // State 2 gives the current-connection header with its sync remark; any other title
            // state gives the history header.
            if (printerInfos.get(position).state == 2) {
                tvTitle.setText("当前连接");
                tvRemarks.setText("(同步打印)");
            } else {
                tvTitle.setText("历史连接");
                tvRemarks.setText("(包含此账套所有历史连接)");
            }
        }
    }
}
