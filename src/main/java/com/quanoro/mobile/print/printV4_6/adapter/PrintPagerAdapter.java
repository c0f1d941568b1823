/*
 * Shows each PagerInfo as a row with a title and a description, and highlights the row matching
 * the configuration given to setPagerData. Rows are recycled through a ViewHolder stored in the
 * view's tag. setPagerData has to be called before the list first renders, since getView compares
 * against it directly. The list is held by reference, so changes the caller makes to it show up
 * after notifyDataSetChanged.
 */
package com.quanoro.mobile.print.printV4_6.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanoro.mobile.print.printV4_6.bean.PagerInfo;

import androidx.core.content.ContextCompat;

import java.util.List;

import me.box.plugin.printing.R;

public class PrintPagerAdapter extends BaseAdapter {

    private Context context;
    private List<PagerInfo> mList;
    /**
     * Null until setPagerData is called.
     */
    private PagerInfo pagerData;

    public PrintPagerAdapter(Context context, List<PagerInfo> list) {
        this.context = context;
        this.mList = list;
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
        // Every row reports id 0, so click handling must rely on position.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.mp_item_pager, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        PagerInfo info = mList.get(position);
        holder.tvTitle.setText(info.getTitle());
        holder.tvDes.setText(info.getDes());

        // Compared field by field rather than by reference, because the selected value is a
        // separate object rebuilt from intent extras.
        if(info.printType == pagerData.printType &&
                info.width == pagerData.width &&
                info.pageSize == pagerData.pageSize){
            holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mp_print_model_selected, 0);
            holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.mp_color_ui));
        }else{
            // Clearing is needed on every bind: a recycled row would otherwise keep the check mark
            // and colour of the row it last showed.
            holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        return view;
    }

    public void setPagerData(PagerInfo pagerData) {
        this.pagerData = pagerData;
    }


    private class ViewHolder {
        TextView tvTitle;
        TextView tvDes;

        ViewHolder(View view) {
            tvTitle = view.findViewById(R.id.title);
            tvDes = view.findViewById(R.id.des);
        }
    }
}
