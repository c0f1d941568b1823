/*
 * Lets the user edit a report's print template, with page settings in a fragment and body fields
 * in a field selector, and saves the result through the report print provider. initData reads the
 * provider and the PrintData extra. processLogic then either builds the views at once or first
 * fetches the preview model in getData. Both routes end in initDataView, which fills the fragment
 * from modelData and the field selector from printData.fieldsData and the fields the model already
 * holds. save() rebuilds modelData.ItemList from the current selection plus the provider's header
 * items and stores it under modelId.
 */
package com.quanoro.mobile.print.report.ui;

import android.text.TextUtils;
import android.widget.TextView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.ui.PrintBaseActivity;
import com.quanoro.mobile.print.bill.ui.bean.FieldCaption;
import com.quanoro.mobile.print.bill.ui.bean.FieldData;
import com.quanoro.mobile.print.bill.ui.bean.MPPrintModel;
import com.quanoro.mobile.print.bill.ui.bean.ModelItem;
import com.quanoro.mobile.print.bill.ui.bean.PagerBean;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.bill.ui.view.FieldSelectView;
import com.quanoro.mobile.print.printV4_6.PrintPageSettingFragmentV4_6;
import com.quanoro.mobile.print.provider.BillDataCallback;
import com.quanoro.mobile.print.provider.ReportPrintProvider;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.box.plugin.printing.R;

public class ReportPrintPageSetting extends PrintBaseActivity {
    private FieldSelectView fieldSelectView;
    private PrintPageSettingFragmentV4_6 pageSettingFragment;
    private TextView tvSave, tvGiveUp;
    private PrintData printData;
    /**
     * Stays 0 unless getData receives a preview model, and is passed unchanged to saveModel.
     */
    private int modelId = 0;
    /**
     * Null until getData parses the preview model or initDataView creates a blank one; save()
     * writes into it, so it must be set before save runs.
     */
    private PrintModelData modelData;
    private ReportPrintProvider reportPrintProvider;

    /**
     * Returns the caption the user gave a field, or null when there is no rename, so
     * getFieldCaption falls back to the original caption; the "empty" placeholder field always
     * maps to an empty caption.
     */
    private String getChangedCaption(String field) {
        if (TextUtils.equals(field, "empty")) {
            return "";
        }
        List<FieldCaption> changeList = modelData.bodyChangeArray;
        if (changeList == null) {
            return null;
        }
        int size = changeList.size();
        for (int i = 0; i < size; i++) {
            FieldCaption change = changeList.get(i);
            if (change.field.equals(field)) {
                return change.title;
            }
        }
        return null;
    }

    /**
     * Fetches the stored preview model asynchronously; a null model still reaches initDataView,
     * which then builds a blank template.
     */
    private void getData() {
        reportPrintProvider.getModelProvider().getPreviewModel(new BillDataCallback(){
            @Override
            public void onFinish(MPPrintModel previewModel) {
                super.onFinish(previewModel);
                if(previewModel == null){
                    initDataView();
                    return;
                }
                modelId = previewModel.modelId;
                // uData holds the template as JSON; if Gson returns null, initDataView falls back
                // to a blank model.
                modelData = new Gson().fromJson(previewModel.uData, PrintModelData.class);
                initDataView();
            }
        });
    }

    /**
     * Caption lookup order is rename, then the caption in printData.fieldsData, then "". For
     * example, field "qty" renamed "Count" gives "Count", and without a rename it gives its
     * fieldsData caption.
     */
    private String getFieldCaption(String field) {
        String caption = getChangedCaption(field);
        if (caption != null) {
            return caption;
        }
        for (int i = 0; i < printData.fieldsData.size(); i++) {
            FieldData fieldData = printData.fieldsData.get(i);
            if (field.equals(fieldData.field)) {
                return fieldData.caption;
            }
        }
        return "";
    }

    /**
     * Collects the fields of every Source 2 item, which is how save() writes the body item, in
     * order and without repeats. For example, items with Fields "a,b" and "b,c" give a, b, c, and
     * b keeps the Align of the first item. list.contains is checked before type, align and caption
     * are set, so duplicate detection depends on how Column compares columns that only have field
     * set.
     */
    private ArrayList<Column> getSelectedFields() {
        ArrayList<Column> list = new ArrayList<>();
        if (modelData != null && modelData.ItemList != null) {
            for (int i = 0; i < modelData.ItemList.size(); i++) {
                ModelItem item = modelData.ItemList.get(i);
                if (item.Source != 2) {
                    continue;
                }
                if (TextUtils.isEmpty(item.Fields)) {
                    continue;
                }
                String[] fields = item.Fields.split(",");
                for (String fieldName : fields) {
                    Column column = new Column();
                    column.field = fieldName;
                    if (list.contains(column)) {
                        continue;
                    }
                    column.type = 2;
                    column.align = item.Align;
                    column.caption = getFieldCaption(fieldName);
                    list.add(column);
                }
            }
        }
        return list;
    }

    /**
     * With no loaded template, a new model takes printData.title as its title, so the page opens
     * with the report's own title filled in.
     */
    private void initDataView() {
        if (modelData == null) {
            modelData = new PrintModelData();
            modelData.Title = printData.title;
        }
        PagerBean pagerBean = new PagerBean();
        pagerBean.modelData2PagerBean(modelData);
        pageSettingFragment.setData(pagerBean);

        fieldSelectView.setNotShowSkuDisplay();
        fieldSelectView.setChangeList(modelData.bodyChangeArray);
        // The fields already in the model are passed alongside all available fields so the
        // selector can show them as chosen.
        fieldSelectView.setData(printData.fieldsData, getSelectedFields(),
                "", "");
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();

        pageSettingFragment = (PrintPageSettingFragmentV4_6) getFragmentManager()
                .findFragmentById(R.id.mp_fragment);
        fieldSelectView = findViewById(R.id.field_view);
        tvSave = findViewById(R.id.save);
        tvGiveUp = findViewById(R.id.give_up);
    }

    @Override
    protected void initData() {
        super.initData();
        setTopBar("页面设置", "");

        reportPrintProvider = (ReportPrintProvider) MPPrintManager.getPrintManager().getPrintProvider();

        printData = (PrintData) getIntent().getParcelableExtra("data");
    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_activity_report_print_page_setting);
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
        if (id == R.id.give_up) {
            finish();
        } else if (id == R.id.save) {
            save();
        }
    }

    @Override
    protected void processLogic() {
        // A stored template is looked up only when the data names one, meaning a non-empty mdlId
        // and a non-zero modelId; otherwise the page starts from a blank model.
        if (printData == null || TextUtils.isEmpty(printData.mdlId) || printData.modelId == 0) {
            initDataView();
        } else {
            getData();
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvGiveUp.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    /**
     * An empty title stops the save with a toast before any state changes; loading is cleared and
     * the screen closed only when saveModel calls back.
     */
    private void save() {
        PagerBean paper = pageSettingFragment.getPagerBean();
        String title = paper.title;
        if (TextUtils.isEmpty(title)) {
            showToast("请输入标题");
            return;
        }
        setLoading(true);

        paper.pagerBean2ModelData(modelData);
        modelData.Title = title;

        // The item list is emptied rather than edited, so each save rebuilds it: one body item,
        // then the header items fetched again for mdlId. Old header items therefore do not pile
        // up.
        ArrayList<ModelItem> mList = modelData.ItemList;
        if (mList == null) {
            mList = modelData.ItemList = new ArrayList<>();
        } else {
            mList.clear();
        }

        List<ModelItem> itemList = modelData.ItemList;
        ArrayList<Column> selectedFields = fieldSelectView.getSelectedFieldsWithNoOrder();
        // A null selection adds no body item; an empty selection still adds one with an empty
        // Fields string.
        if (selectedFields != null) {
            StringBuilder fields = new StringBuilder();
            for (Column columnBean : selectedFields) {
                fields.append(columnBean.field).append(",");
            }
            ModelItem modelItem = new ModelItem();
            modelItem.Source = 2;
            modelItem.Truncate = 0;
            modelItem.grid = 1;
            modelItem.textAlign = paper.textalign;
            String f = fields.toString();
            // Joins with commas and drops the trailing one: fields a and b give "a,b," and then
            // "a,b".
            modelItem.Fields = f.endsWith(",") ? f.substring(0,f.length() - 1) : f;
            modelItem.WeightDict = null ;
            itemList.add(modelItem);
        }

        // Stores the renames so getChangedCaption finds them when this template is opened again.
        modelData.bodyChangeArray = fieldSelectView.getChangeList();
        modelData.ItemList.addAll(reportPrintProvider.getHeaderModelItemProvider().getHeaderItems(printData.mdlId));
        reportPrintProvider.getModelProvider().saveModel(modelId, modelData, new BillDataCallback(){
            @Override
            public void onFinish() {
                super.onFinish();
                setLoading(false);
                finish();
            }
        });
    }

}
