/*
 * Lists a fixed set of paper configurations, marks the one the caller passed in, and returns the
 * tapped one to the caller. The caller's current choice arrives as the intent extras "type",
 * "width" and "size". A tap sends the tapped PagerInfo back under "data" with result code 1 and
 * closes the screen. initData and setListener both rely on mListView having been found first.
 */
package com.quanoro.mobile.print.printV4_6;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanoro.mobile.print.bill.ui.PrintBaseActivity;
import com.quanoro.mobile.print.printV4_6.adapter.PrintPagerAdapter;
import com.quanoro.mobile.print.printV4_6.bean.PagerInfo;

import java.util.ArrayList;

import me.box.plugin.printing.R;

public class PrintPagerSettingV4_6 extends PrintBaseActivity {
    private ListView mListView;
    private ArrayList<PagerInfo> mList;

    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        mListView = findViewById(R.id.list_view);
    }

    @Override
    protected void initData() {
        super.initData();
        setTopBar("纸张大小设置", "");

        // The order added here is the display order; the adapter shares this same list, so a click
        // position indexes straight into mList.
        mList = new ArrayList<PagerInfo>();
        mList.add(new PagerInfo(2, 105, 1));//2代表针式打印
        mList.add(new PagerInfo(2, 105, 2));
        mList.add(new PagerInfo(2, 105, 3));

        mList.add(new PagerInfo(2, 62, 1));
        mList.add(new PagerInfo(2, 62, 2));
        mList.add(new PagerInfo(2, 62, 3));

        // Width 33 entries carry pageSize 0; getTitle and getDes treat width 33 by itself, so
        // pageSize does not affect them.
        mList.add(new PagerInfo(2, 33, 0));//2代表针式打印
        mList.add(new PagerInfo(1, 69, 0));//1代表热敏打印
        mList.add(new PagerInfo(1, 48, 0));
        mList.add(new PagerInfo(1, 32, 0));
        mList.add(new PagerInfo(3, 104, 0));//3代表A4/B5纸
        mList.add(new PagerInfo(3, 94, 0));

        PrintPagerAdapter mAdapter = new PrintPagerAdapter(PrintPagerSettingV4_6.this, mList);
        mListView.setAdapter(mAdapter);

        Intent intent = getIntent();
        // With no extras the defaults give (1, 69, 1), which matches no entry (the thermal entries
        // use pageSize 0), so no row is marked.
        int printType = intent.getIntExtra("type", 1);
        int width = intent.getIntExtra("width", 69);
        int size = intent.getIntExtra("size", 1);
        // Must be set before the list draws, because the adapter's getView reads pagerData fields
        // without a null check.
        mAdapter.setPagerData(new PagerInfo(printType, width, size));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_activity_pager_settingv4_6);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        super.setListener();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The cast picks the Parcelable overload of putExtra, so the caller reads the item
                // back as a parcel under "data".
                intent.putExtra("data", (Parcelable) mList.get(position));
                setResult(1, intent);
                finish();
            }
        });
    }
}
