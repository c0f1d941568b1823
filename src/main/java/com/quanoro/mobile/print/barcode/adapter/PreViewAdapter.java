/*
 * Supplies an adapter view with label previews, one BPPreview per row. Each row gets one
 * BPrintData template and, when a goods list is set, the field map of the goods at the same
 * position. setPrintList replaces both lists, and setSize fixes every preview's width and height.
 * shouldCache is passed into each setData call. A background thread sets it back to true 1.6 s
 * after each setPrintList, so it is written off the UI thread and read on it.
 */
package com.quanoro.mobile.print.barcode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.barcode.bean.BPrintGoodsBean;
import com.quanoro.mobile.print.barcode.view.BPPreview;

import java.util.ArrayList;
import java.util.List;

import me.box.plugin.printing.R;

public class PreViewAdapter extends BaseAdapter {
    private List<BPrintData> mList = new ArrayList<>();
    private List<BPrintGoodsBean> printList;
    private LayoutInflater mInflater;
    private int width;
    private int height;
    private boolean shouldCache = true;
    
    public PreViewAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        return mList.size();
    }
    
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
    
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder hold;
        if (v == null) {
            v = mInflater.inflate(R.layout.mp_item_bp_preview, null);
            hold = new ViewHolder(v);
            v.setTag(hold);
        } else {
            hold = (ViewHolder) v.getTag();
        }

        // When printList is set it is indexed by the same position, so it must be at least as long
        // as the template list; when it is null the preview gets a null field map.
        hold.preview.setData(
                mList.get(position),
                printList != null ? printList.get(position).fieldMap : null,
                shouldCache
        );
        // The cast requires the preview's parent in the row layout to be a LinearLayout. Width and
        // height stay 0 until setSize is called.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hold.preview.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        return v;
    }
    
    public class ViewHolder {
        BPPreview preview;
        
        ViewHolder(View itemView) {
            preview = itemView.findViewById(R.id.bp_preview);
            preview.setEnabled(false);
        }
    }
    
    /**
     * Templates are copied into the adapter's own list, while the goods list is kept by reference.
     */
    public void setPrintList(List<BPrintData> list, List<BPrintGoodsBean> printList) {
        mList.clear();
        mList.addAll(list);
        this.printList = printList;
        notifyDataSetChanged();

        // 延迟1.6秒后使用缓存
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each call starts its own thread; if that thread is interrupted, the flag is
                    // left as it was.
                    Thread.sleep(1600);
                    shouldCache = true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        notifyDataSetChanged();
    }
    
    /**
     * Calling this with false before setPrintList makes the first rendering skip the cache until
     * the delayed thread turns it back on.
     */
    public void setUsedCache(boolean used) {
        this.shouldCache =used;
    }
}
