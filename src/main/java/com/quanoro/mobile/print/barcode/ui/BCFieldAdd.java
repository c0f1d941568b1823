/*
 * Lets the user pick label fields from two sources, a provider-supplied list and four fixed
 * checkboxes, and returns them to the caller as the "data" extra. initData creates the list and
 * adapter, and getData (run from processLogic) later fills them, so it needs initData to have run
 * first. save runs from the top bar's right button; it merges the adapter's selection with the
 * checked fixed fields and finishes.
 */
package com.quanoro.mobile.print.barcode.ui;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.barcode.adapter.FieldAdapter;
import com.quanoro.mobile.print.barcode.bean.FieldBean;
import com.quanoro.mobile.print.bill.ui.PrintBaseActivity;
import com.quanoro.mobile.print.provider.BarPrintProvider;

import java.util.ArrayList;

import me.box.plugin.printing.R;

public class BCFieldAdd extends PrintBaseActivity {
    private ListView mListView;
    private CheckBox cbBarcode;
    private CheckBox cbPicture;
    private CheckBox cbDiy;
    private CheckBox cbDate;

    private FieldAdapter mAdapter;
    private ArrayList<FieldBean> mList;

    /**
     * Copies the provider's field list into mList and redraws. The adapter was built on this same
     * list instance, so the list is appended to rather than replaced.
     */
    private void getData(){
        ArrayList<FieldBean> fieldList = ((BarPrintProvider) MPPrintManager.getPrintManager()
                .getPrintProvider()).getModelProvider().getFieldList();
        mList.addAll(fieldList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();

        mListView = findViewById(R.id.field_body);
        cbBarcode = findViewById(R.id.check_barcode);
        cbPicture = findViewById(R.id.check_picture);
        cbDiy = findViewById(R.id.check_diy);
        cbDate = findViewById(R.id.check_date);
    }

    @Override
    protected void initData() {
        super.initData();
        setTopBar("添加字段", "保存");

        mList = new ArrayList<FieldBean>();
        mAdapter = new FieldAdapter(this, mList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_bp_field_add);
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
        if (id == R.id.tv_right) {
            save();
        }
    }

    @Override
    protected void processLogic() {
        getData();
    }

    protected void save() {
        ArrayList<FieldBean> selctedField = mAdapter.getSelctedField();

        // Each checked box appends one fixed entry after the adapter's selection, with 1 to 4 as
        // the third constructor argument in box order. For example, ticking barcode and date with
        // two list fields selected gives four entries.
        if (cbBarcode.isChecked()) {
            selctedField.add(new FieldBean("", "条码标签", 1));
        }
        if (cbPicture.isChecked()) {
            selctedField.add(new FieldBean("", "图片", 2));
        }
        if (cbDiy.isChecked()) {
            selctedField.add(new FieldBean("", "自定义文本", 3));
        }
        if (cbDate.isChecked()) {
            selctedField.add(new FieldBean("", "当前日期", 4));
        }

        // An empty selection finishes without setResult, so the caller sees the default
        // RESULT_CANCELED and gets no data.
        if (selctedField.size() == 0) {
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("data", selctedField);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void setListener() {
        super.setListener();
    }
}
