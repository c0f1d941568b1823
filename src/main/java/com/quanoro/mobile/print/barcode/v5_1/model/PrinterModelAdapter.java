/*
 * Adapter for the printer model list; it also owns the bottom menu for choosing a scan method.
 * Each row's connect button chooses a path by the model's type: 2 starts BluetoothConnectActivity
 * and 6 shows the menu, whose two options launch the scanner. Every launch goes through the given
 * activity's startActivityForResult, so results reach that activity with request code 99, 100 or
 * 102.
 */
package com.quanoro.mobile.print.barcode.v5_1.model;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanoro.mobile.print.barcode.v5_1.menu.BottomMenu;
import com.quanoro.mobile.print.barcode.v5_1.menu.BottomMenus;
import com.quanoro.mobile.print.barcode.v5_1.menu.DataGetter;
import com.quanoro.mobile.print.barcode.v5_1.menu.DataSetter;
import com.quanoro.mobile.print.bill.ui.BluetoothConnectActivity;
import com.quanoro.mobile.print.provider.IntentProvider;
import com.quanoro.mobile.print.provider.defaults.DefaultProviderBuilder;

import java.util.ArrayList;

import me.box.plugin.printing.R;

public class PrinterModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<PrinterModelData> mList;
    private Activity activity;
    private BottomMenus bottomMenus;
    /**
     * Read only when a connect button is tapped, so setFlag can be called after rows are bound.
     */
    private int flag = 1;

    PrinterModelAdapter(Activity activity, ArrayList<PrinterModelData> mList) {
        this.activity = activity;
        this.mList = mList;
        bottomMenus = new BottomMenus(activity);
        BottomMenu menu = new BottomMenu();
        // Created once here and shared by both menu options.
        final IntentProvider intentProvider = DefaultProviderBuilder.buildDefaultScanIntentProvider(activity);
        final String[] data = {"扫一扫即刻连接", "扫描机身背部二维码"};
        menu.setTitle("请选择扫码方式").setDataList(data).setDataGetter(new DataGetter() {
            @Override
            public String getItemData(int position) {
                return data[position];
            }
        }).setDataSetter(new DataSetter() {
            @Override
            public void onDataSet(int index, String item) {
                // Index 0 is the first label and maps to request 99 with type 1. Any other index
                // maps to request 100 with type 2.
                if (index == 0) {
                    activity.startActivityForResult(intentProvider.getIntent().putExtra("type", 1), 99);
                } else {
                    activity.startActivityForResult(intentProvider.getIntent().putExtra("type", 2), 100);
                }
            }
        });
        bottomMenus.setData(menu);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ModelHolder(LayoutInflater.from(activity).inflate(R.layout.mp_item_printer_model, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ModelHolder.
        ModelHolder modelHolder = (ModelHolder) holder;
        modelHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ModelHolder extends RecyclerView.ViewHolder {
        private View viewDivider;
        private ImageView imageView;
        private TextView tvName;
        private TextView tvDes;
        private TextView tvConnect;

        ModelHolder(View itemView) {
            super(itemView);
            viewDivider = itemView.findViewById(R.id.view_divider);
            imageView = itemView.findViewById(R.id.image);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDes = itemView.findViewById(R.id.tv_des);
            tvConnect = itemView.findViewById(R.id.tv_connect);
        }

        public void bind(int position) {
            final PrinterModelData modelData = mList.get(position);
            // Hides the divider on the last row. With two models, position 0 shows it and position
            // 1 (size - 1) hides it.
            viewDivider.setVisibility((position < mList.size() - 1) ? View.VISIBLE : View.GONE);
            imageView.setImageResource(modelData.srcImage);
            tvName.setText(modelData.printerName);
            tvDes.setText(modelData.printerDes);
            // A new listener is set on every bind, so a recycled holder acts for the model it
            // currently shows.
            tvConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Types other than 2 and 6 do nothing on tap.
                    if(modelData.type==2){
                        Intent intent = new Intent(activity, BluetoothConnectActivity.class);
                        intent.putExtra("flag", flag);
                        intent.putExtra("printerType", modelData.printerType);
                        activity.startActivityForResult(intent, 102);
                    } else if(modelData.type==6){
                        // Shows the shared scan-method menu built in the constructor.
                        bottomMenus.show(R.id.root);
                    }
                }
            });
        }
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
