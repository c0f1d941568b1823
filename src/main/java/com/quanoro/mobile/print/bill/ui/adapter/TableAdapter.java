/*
 * Feeds a ListView with a table whose first row holds the column captions and whose later rows
 * each show one map of field values. The Bodys passed to setData decides the columns and is also
 * handed to TableItemManager, which builds each row view. setItemCount and setViewWidth configure
 * that manager and need to be called before rows are created, since ViewHolder sizes its cell
 * array from the manager's item count.
 */
package com.quanoro.mobile.print.bill.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.ui.view.TableItemManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableAdapter extends BaseAdapter {
    private List<HashMap<String, String>> mList;
    private Bodys bodys;
    private TableItemManager itemManager;

    public TableAdapter(Context context) {
        itemManager = new TableItemManager(context);
        mList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty data list still yields one row.
        return mList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if(position == 0){
            return bodys.columns;
        }
        return mList.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = itemManager.createItemView(position);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position 0 reads bodys.columns, so setData must have run before the list is drawn; data
        // rows are shifted by one, for example position 3 shows mList entry 2.
        if(position == 0){
            for (int i = 0; i < holder.views.length; i++) {
                holder.views[i].setText(bodys.columns.get(i).caption);
            }
        }else {
            HashMap<String, String> model = mList.get(position - 1);
            for (int i = 0; i < holder.views.length; i++) {
                // Cell i shows the value stored under column i's field key; a row map without that
                // key gives null.
                holder.views[i].setText(model.get(bodys.columns.get(i).field));
            }
        }

        return convertView;
    }

    /**
     * The manager receives the new Bodys before notifyDataSetChanged, so views built during the
     * refresh use the new columns; rows are copied into the adapter's own list.
     */
    public void setData(Bodys bodys, List<HashMap<String, String>> list) {
        itemManager.setBodys(bodys);
        this.bodys = bodys;
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setItemCount(int count){
        itemManager.setItemCount(count);
    }

    public void setViewWidth(int width) {
        itemManager.setViewWidth(width);
    }

    public class ViewHolder {
        public TextView[] views;

        public ViewHolder(View itemView) {
            views = new TextView[itemManager.getItemCount()];
            LinearLayout container = (LinearLayout) itemView;
            for (int i = 0; i < container.getChildCount(); i++) {
                views[i] = (TextView) container.getChildAt(i);
            }
        }
    }
}
