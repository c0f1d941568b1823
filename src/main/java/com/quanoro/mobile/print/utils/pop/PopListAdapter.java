/*
 * Adapter for the selector popup: each row inflates mp_item_printer_selector and shows one string
 * in its tv_description view. A null list is replaced by an empty one, so getCount returns 0
 * rather than failing. setData swaps the list and notifies observers so the popup redraws.
 */
package com.quanoro.mobile.print.utils.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import me.box.plugin.printing.R;

/**
 * Text rows of ListPopupWindow. The list is kept by reference.
 */
public class PopListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> mList;

    public PopListAdapter(Context context, ArrayList<String> list) {
        this.mContext = context;
        this.mList = list == null ? new ArrayList<String>() : list;
    }

    public void setData(ArrayList<String> list) {
        this.mList = list == null ? new ArrayList<String>() : list;
        notifyDataSetChanged();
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
        // The row position doubles as its id, so ids are not stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and only its text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mp_item_printer_selector, parent, false);
        }
        TextView tvName = convertView.findViewById(R.id.tv_description);
        tvName.setText(mList.get(position));
        return convertView;
    }
}
