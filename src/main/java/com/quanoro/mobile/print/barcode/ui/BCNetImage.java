/*
 * Shows a three-column grid of image strings fetched asynchronously through the model provider's
 * getCloudImage call. initData builds mList and the adapter before processLogic calls getData,
 * whose callback appends the results to that same list.
 */
package com.quanoro.mobile.print.barcode.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.barcode.adapter.NetImageAdapter;
import com.quanoro.mobile.print.barcode.v5_1.PrintBaseUIV5;
import com.quanoro.mobile.print.provider.BarDataCallback;
import com.quanoro.mobile.print.provider.BarPrintProvider;

import java.util.ArrayList;

import me.box.plugin.printing.R;

public class BCNetImage extends PrintBaseUIV5 {
    private RecyclerView recyclerView;

    private NetImageAdapter mAdapter;
    private ArrayList<String> mList;

    /**
     * The fetch is not awaited here. The no-argument onFinish clears the loading indicator, while
     * the list overload appends the returned strings to mList, which the adapter holds, and
     * refreshes the grid.
     */
    private void getData(){
        BarPrintProvider barPrintProvider = (BarPrintProvider) MPPrintManager.getPrintManager()
                .getPrintProvider();
        barPrintProvider.getModelProvider().getCloudImage(new BarDataCallback() {
            @Override
            public void onFinish() {
                setLoading(false);
            }

            @Override
            public void onFinish(ArrayList<String> data) {
                super.onFinish(data);
                // Appending keeps the list instance the adapter was built on; reassigning mList
                // would leave the grid showing the old, empty list.
                mList.addAll(data);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    protected void initData() {
        super.initData();
        setTopBar("选择图片", "");
        mList = new ArrayList<>();
        mAdapter = new NetImageAdapter(this, mList);
        // A span count of 3 places three images per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_bc_activity_net_image);
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
    }

    @Override
    protected void processLogic() {
        super.processLogic();
        getData();
    }

    @Override
    protected void setListener() {
        super.setListener();
    }
}
