/*
 * Shows table rows in a ListView with no vertical scrollbar and a fully transparent divider,
 * backed by a single TableAdapter made at construction. Each setData call rebinds that adapter,
 * replaces the retained row list with the given rows, and passes the column count and view width
 * before the rows.
 */
package com.quanoro.mobile.print.bill.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.ui.adapter.TableAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableListView extends ListView {

    private TableAdapter tableAdapter;
    /**
     * Kept across setData calls, and the adapter is handed this list rather than the caller's
     * list.
     */
    private List<HashMap<String, String>> tableList;

    public TableListView(Context context) {
        super(context);
        initData(context);
    }

    public TableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    private void initData(Context context) {
        tableAdapter = new TableAdapter(context);
        tableList = new ArrayList<>();
        setVerticalScrollBarEnabled(false);
        setDivider(new ColorDrawable(0x00000000));
    }

    public void setData(Bodys bodys, List<HashMap<String,String>> data, int viewWidth) {
        setAdapter(tableAdapter);

        // Cleared first so addAll below replaces the earlier rows instead of adding to them.
        tableList.clear();


        // bodys and its columns must be non-null; with 3 columns the adapter gets an item count of
        // 3.
        int size = bodys.columns.size();
        tableAdapter.setItemCount(size);
        tableAdapter.setViewWidth(viewWidth);
        tableList.addAll(data);

        tableAdapter.setData(bodys, tableList);
    }
}
