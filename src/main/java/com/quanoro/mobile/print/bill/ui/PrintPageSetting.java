/*
 * Edits page settings held in a PagerBean through an embedded PrintPageSettingFragmentV4_6. The
 * bean comes in as the "pager" extra and is handed to the fragment. Saving returns the fragment's
 * current bean under the same key with RESULT_OK, while "give up" finishes with no result, which
 * the caller sees as RESULT_CANCELED.
 */
package com.quanoro.mobile.print.bill.ui;

import android.content.Intent;
import android.widget.TextView;

import com.quanoro.mobile.print.bill.ui.bean.PagerBean;
import com.quanoro.mobile.print.printV4_6.PrintPageSettingFragmentV4_6;

import me.box.plugin.printing.R;

public class PrintPageSetting extends UIWithFloatWindow {

    private PrintPageSettingFragmentV4_6 pageSettingFragment;
    private TextView tvSave, tvGiveUp;

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        floatTitle = "预览";
        setContentView(R.layout.mp_activity_print_page_setting);
        showFloatWindow = false;
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        pageSettingFragment = (PrintPageSettingFragmentV4_6) getFragmentManager().findFragmentById(R.id.mp_fragment);
        tvSave = findViewById(R.id.save);
        tvGiveUp = findViewById(R.id.give_up);
    }

    @Override
    protected void initData() {
        super.initData();

        setTopBar("页面设置", "");

        PagerBean pagerBean = getIntent().getParcelableExtra("pager");

        pageSettingFragment.setData(pagerBean);

    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        super.setListener();

        tvGiveUp.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
        //放弃
        if (id == R.id.give_up) {
            finish();
        }
        //保存
        else if(id == R.id.save) {
            save();
        }
    }

    /**
     * 预览
     */
    @Override
    protected void onFloatClick() {
        // Preview needs template data from the base class; without it the click does nothing.
        if (modelData == null) {
            return;
        }
        buildModel();
        goPreview();
    }

    @Override
    public void saveModel() {
        // The base save action and the save button both end in save().
        super.saveModel();
        save();
    }

    /**
     * 构造模板数据
     */
    private void buildModel(){
        // Unlike the text-line editor, this passes modelData itself to pagerBean2ModelData, not a
        // copy, before goPreview is called.
        pageSettingFragment.getPagerBean().pagerBean2ModelData(modelData);
    }

    private void save() {
        PagerBean pagerBean = pageSettingFragment.getPagerBean();

        Intent intent = new Intent();

        intent.putExtra("pager", pagerBean);
        setResult(RESULT_OK, intent);
        finish();
    }

}
