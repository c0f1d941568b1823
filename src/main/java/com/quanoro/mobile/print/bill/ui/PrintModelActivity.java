/*
 * Lets the user pick a print template for a bill from a grid, or create a new one in the template
 * editor. The incoming PrintData ("data" extra) is required. The list is reloaded from
 * MPPrintModelUtils.getModels on every onResume, so it refreshes after returning from the editor.
 * Tapping a template and getting a saved one back from the editor both pass its id to
 * MPPrintModelUtils.saveModel, show loading until the callback, then close the screen.
 */
package com.quanoro.mobile.print.bill.ui;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.quanoro.mobile.print.bill.ui.adapter.PrintModelAdapter;
import com.quanoro.mobile.print.bill.ui.bean.MPPrintModel;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.bill.ui.utils.MPPrintModelUtils;
import com.quanoro.mobile.print.printV4_6.MPUIFactory;
import com.quanoro.mobile.print.provider.BillDataCallback;

import java.util.ArrayList;
import java.util.List;

import me.box.plugin.printing.R;

public class PrintModelActivity extends PrintBaseActivity {

    public static final int REQUEST_CODE_EDIT_MODEL = 1;

    private PrintData printData;
    private TextView tvAdd;

    private List<MPPrintModel> mList;
    private PrintModelAdapter mAdapter;

    private GridView gridView;

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_activity_print_model);
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        gridView = findViewById(R.id.print_model_view);
        tvAdd = findViewById(R.id.tv_add);
    }

    @Override
    protected void initData() {
        super.initData();
        setTopBar("模板选择", "");

        mList = new ArrayList<>();
        mAdapter = new PrintModelAdapter(context, mList);
        gridView.setAdapter(mAdapter);

        printData = getIntent().getParcelableExtra("data");
        if (printData == null) {
            finish();
            return;
        }

    }

    @Override
    protected void processLogic() {
        super.processLogic();
    }

    @Override
    protected void setListener() {
        super.setListener();

        gridView.setOnItemClickListener((parent, view, position, id) -> {

            // Entries whose modelId is zero or negative cannot be saved and are ignored.
            int modelId = mList.get(position).modelId;
            if (modelId <= 0) {
                return;
            }
            setLoading(true);
            MPPrintModelUtils.saveModel(modelId, PrintModelActivity.this, new BillDataCallback() {
                @Override
                public void onFinish() {
                    setLoading(false);
                    finish();
                }
            });

        });

        tvAdd.setOnClickListener(this);
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
        if (id == R.id.tv_add) {
            Intent i = MPUIFactory.getPrintManagerIntent(this);
            // The editor gets a new PrintData that carries only fieldsData and mdlId from the
            // incoming one.
            PrintData data = new PrintData();
            data.fieldsData = printData.fieldsData;
            data.mdlId = printData.mdlId;
            i.putExtra("data", data);
            startActivityForResult(i, REQUEST_CODE_EDIT_MODEL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    /**
     * 加载模板列表并刷新
     */
    private void getData() {
        MPPrintModelUtils.getModels(new BillDataCallback() {
            @Override
            public void onFinish(ArrayList<MPPrintModel> newList) {
                // The adapter was built on mList, so the grid updates by clearing and refilling
                // that same list and then calling notifyDataSetChanged.
                mList.clear();
                for (MPPrintModel model : newList) {

                    // Null entries and templates without uData are dropped, so an empty or
                    // all-invalid result leaves the grid empty.
                    if (model == null || model.uData == null) {
                        continue;
                    }
                    mList.add(model);
                }

                mAdapter.setPrintData(printData);
                mAdapter.notifyDataSetChanged();
                // getData never turns loading on, so this only clears a loading state set by other
                // code.
                setLoading(false);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT_MODEL && resultCode == RESULT_OK) {
            // An id of 0, which is also the default when the extra is missing, means there is
            // nothing to save, so the screen stays open.
            int modelid = data.getIntExtra("modelid", 0);
            if (modelid == 0) {
                return;
            }

            setLoading(true);
            MPPrintModelUtils.saveModel(modelid, PrintModelActivity.this, new BillDataCallback() {
                @Override
                public void onFinish() {
                    setLoading(false);
                    finish();
                }
            });


        }
    }
}
