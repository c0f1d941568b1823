/*
 * Edits a print template on screen and turns it back into template data. The template's
 * PrintModelData is either fetched by model id through the BillModelProvider or created empty.
 * setModelData then splits its ItemList by Source into header rows in lltHeader, footer rows in
 * lltFooter and a single body block in bodyView. Each add or edit action starts another screen for
 * a result and passes the current template as JSON; onActivityResult then inserts, updates, moves
 * or deletes FieldViewV4_6 rows, keeping body-linked rows at the bottom of the header list and the
 * top of the footer list. buildModelData walks the views back into ItemList, and getModelData, the
 * preview and saveModelData all depend on that.
 */
package com.quanoro.mobile.print.printV4_6;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.bean.Headers;
import com.quanoro.mobile.print.bill.bean.RowData;
import com.quanoro.mobile.print.bill.ui.PrintModelField;
import com.quanoro.mobile.print.bill.ui.PrintModelManager;
import com.quanoro.mobile.print.bill.ui.PrintModelRemarks;
import com.quanoro.mobile.print.bill.ui.PrintPageSetting;
import com.quanoro.mobile.print.bill.ui.UIWithFloatWindow;
import com.quanoro.mobile.print.bill.ui.bean.FieldCaption;
import com.quanoro.mobile.print.bill.ui.bean.FieldData;
import com.quanoro.mobile.print.bill.ui.bean.ModelItem;
import com.quanoro.mobile.print.bill.ui.bean.PagerBean;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.bill.ui.graphic.GraphicBean;
import com.quanoro.mobile.print.bill.ui.graphic.GraphicData;
import com.quanoro.mobile.print.bill.ui.graphic.GraphicManager;
import com.quanoro.mobile.print.printV4_6.view.FieldViewV4_6;
import com.quanoro.mobile.print.printV4_6.view.ModelBodyViewV4_6;
import com.quanoro.mobile.print.printV4_6.view.ModelManagerViewGroup;
import com.quanoro.mobile.print.provider.BillDataCallback;
import com.quanoro.mobile.print.provider.BillModelProvider;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.utils.MoneyConversion;
import com.quanoro.mobile.print.utils.PrinterFactory;
import com.quanoro.mobile.print.utils.SpfHelper;
import com.quanoro.mobile.print.utils.pop.ListPopupWindow;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.box.plugin.printing.R;

/**
 * Source values used throughout: 1 is a header field row and 4 and 5 are header rows built from
 * one Column. 3 is a footer field row and 0 and 6 are footer rows built from one Column. 2 is the
 * body.
 */
public class PrintModelManagerV4_6 extends UIWithFloatWindow {

    /**
     * Obtained in initData from the print manager's provider; it loads a model by id and saves it.
     */
    private BillModelProvider billModelProvider;
    /**
     * Read from the intent's "data" extra. It supplies modelId and the fieldsData list behind the
     * field pickers and caption lookups; getField writes renamed captions into these shared
     * FieldData objects.
     */
    private PrintData printData;
    /**
     * Shows the page summary built by builderPagerInfo; clicking it opens the page settings
     * screen.
     */
    private TextView tvPage;
    /**
     * Its text switches between the add and edit labels depending on whether a body exists.
     */
    private TextView tvAddBody;
    private TextView tvAddHeader;
    private TextView tvAddFooter;
    /**
     * Visible only while the template has body columns. Its tag holds the Bodys that
     * buildModelData saves, and the body is left out of the saved items while this view is GONE.
     */
    private ModelBodyViewV4_6 bodyView;
    private TextView tvRemarkHeader;
    private TextView tvRemarkFooter;
    private TextView tvGraphicHeader;
    private TextView tvGraphicFooter;
    /**
     * Rows occupy every child except the last one. Loops stop at getChildCount() - 1 and new rows
     * are inserted at that index, so that last child always stays at the end.
     */
    private LinearLayout lltHeader;
    /**
     * Follows the same layout rule as lltHeader: every child but the last is a row.
     */
    private LinearLayout lltFooter;
    private TextView sbSave;
    private TextView tvReset;
    /**
     * Derived from modelData in buildPagerBean or replaced by the result of PrintPageSetting;
     * saving is refused while it is null.
     */
    private PagerBean pagerBean;
    /**
     * Its text is rewritten by resetHeaderTextLabel after every change to the header rows.
     */
    private TextView tvAddHeaderAll;
    private TextView tvAddFooterAll;
    private ImageView imageHideExample;
    private ImageView imageExample;
    /**
     * Chooses which of the three sections (header, body, footer) is shown.
     */
    private RadioGroup radioGroup;
    /**
     * Children 0, 1 and 2 mark the header, body and footer sections, so it must hold at least
     * three children.
     */
    private ViewGroup lineGroup;
    private View viewBody;
    /**
     * The row being edited. It is set only through pickListener and cleared on every click and
     * after a delete. When it is null a returned result creates a new row; otherwise the result
     * updates this row.
     */
    private FieldViewV4_6 currentFieldView;
    /**
     * Taken from the intent's "copy" extra. When true, the screen gets the add title and the
     * template is saved under id 0, even though it was loaded by its existing id.
     */
    private boolean copy = false;

    /**
     * Handed to every FieldViewV4_6 created here, so a row that reports a pick becomes the target
     * of the next result.
     */
    private FieldViewV4_6.OnPickListener pickListener = new FieldViewV4_6.OnPickListener() {

        @Override
        public void onPick(FieldViewV4_6 view) {
            currentFieldView = view;
        }
    };

    /**
     * 获取当前是那个模板字段
     */
    public ArrayList<FieldData> getField(int source) {
        // Returns the entries whose type equals source, in list order, or an empty list when there
        // is no fieldsData. Matching entries are not copied: a renamed caption is written into the
        // shared printData object, so later readers see it too.
        ArrayList<FieldData> fields = new ArrayList<>();
        if (printData.fieldsData == null) {
            return fields;
        }
        for (int i = 0; i < printData.fieldsData.size(); i++) {
            if (printData.fieldsData.get(i).type == source) {
                FieldData fieldData = printData.fieldsData.get(i);
                // A null result means the field has no rename and keeps its own caption; the field
                // "empty" gets a blank caption instead.
                String captionWithField = getChangedCaption(source, fieldData.field);
                if (captionWithField != null) {
                    fieldData.caption = captionWithField;
                }
                fields.add(fieldData);
            }
        }
        return fields;
    }

    /**
     * 获取表头或者表位主要是表体的显示名称不一样
     */
    private String getChangedCaption(int type, String field) {

        // The placeholder field "empty" gets a blank caption for every type, before any change
        // list is consulted.
        if (TextUtils.equals(field, "empty")) {
            return "";
        }

        // Type 2 selects bodyChangeArray and any other type headerChangeArray, but the search
        // below runs only for type 1. For other types, every field except "empty" yields null.
        List<FieldCaption> headerCaptions;
        if (type == 2) {
            headerCaptions = modelData.bodyChangeArray;
        } else {
            headerCaptions = modelData.headerChangeArray;
        }
        if (headerCaptions == null) {
            return null;
        }
        if (type == 1) {
            // 普通的
            for (int i = 0; i < headerCaptions.size(); i++) {
                FieldCaption mCaption = headerCaptions.get(i);
                // The first entry whose field matches supplies the title.
                if (mCaption.field.equals(field)) {
                    return mCaption.title;
                }
            }
        }

        // Null means "no rename"; callers treat it differently from "", the blank caption for
        // "empty".
        return null;
    }

    /**
     * 获取已存在的字段
     */
    public ArrayList<String> getExistField(Headers currentHeaders, int type) {

        // Collects the fields used by Headers-tagged rows of the header (type 1) or the footer
        // (any other type), so the field picker can tell which are taken. Fields of currentHeaders
        // are left out, and rows tagged with a Column add nothing. A field used by several rows
        // appears once per row.
        ArrayList<String> fields = new ArrayList<>();
        // 当前的字段是否也包含进去
        ArrayList<String> filterField = new ArrayList<>();
        if (currentHeaders != null) {
            for (Column column : currentHeaders.headerList) {
                filterField.add(column.field);
            }
        }

        ViewGroup group;
        if (type == 1) {
            group = lltHeader;
        } else {
            group = lltFooter;
        }
        // Stops before the last child, which is never a row.
        for (int i = 0; i < group.getChildCount() - 1; i++) {
            View view = group.getChildAt(i);
            if (view instanceof FieldViewV4_6) {
                FieldViewV4_6 fieldView = (FieldViewV4_6) view;
                if (fieldView.getTag() instanceof Headers) {
                    Headers headers = (Headers) fieldView.getTag();
                    if (headers == null) {
                        continue;
                    }
                    for (Column column : headers.headerList) {
                        if (filterField.contains(column.field)) {
                            continue;
                        }
                        fields.add(column.field);
                    }
                }
            }
        }
        return fields;
    }

    /**
     * 获取Caption
     */
    private ArrayList<Column> getFieldsCaption(int type, String fields) {
        // Footer rows share header captions and header field types, so type 3 is looked up as type
        // 1 and the built columns carry type 1.
        if (type == 3) {
            type = 1;
        }
        ArrayList<Column> columns = new ArrayList<>();
        // Turns a comma-separated field string into columns in the same order. Example: "a,b,c"
        // where a is renamed to "X", b is listed in fieldsData with caption "B" for this type, and
        // c is in neither, gives [a/X, b/B]; c is dropped.
        String[] fieldsArr = fields.split(",");
        for (String field : fieldsArr) {
            String caption = getChangedCaption(type, field);
            Column column = new Column();
            column.type = type;
            column.field = field;
            if (caption == null) {
                // 没有修改过的名称时只保留字段列表里能找到的
                boolean found = false;
                if (printData.fieldsData != null) {
                    for (int i = 0; i < printData.fieldsData.size(); i++) {
                        FieldData mField = printData.fieldsData.get(i);
                        // Both the field name and the type must match, and the first match
                        // supplies the caption.
                        if (field.equals(mField.field) && type == mField.type) {
                            column.caption = mField.caption;
                            found = true;
                            break;
                        }
                    }
                }
                // Unrenamed fields that are missing from fieldsData are skipped rather than shown
                // with an empty caption.
                if (!found) {
                    continue;
                }
            } else {
                column.caption = caption;
            }
            columns.add(column);
        }
        return columns;
    }

    /**
     * 获取表头或者表体或者页脚
     */
    private List<String> getFieldsTitle(int source, List<ModelItem> modelItemList) {
        // Returns the Fields string of each ItemList entry in this section and appends the same
        // entries to modelItemList, so the two lists stay index-aligned. The header (1) also takes
        // Source 4 and 5 entries and the footer (3) takes 0 and 6, all in ItemList order, so mixed
        // rows keep their saved order. ItemList must not be null.
        List<String> compatList = new ArrayList<>();

        for (int i = 0; i < modelData.ItemList.size(); i++) {
            ModelItem modelItem = modelData.ItemList.get(i);
            if (source == 1) {
                // 表头需要吧图片混排以及备注的部分也取出来
                if (modelItem.Source == source || modelItem.Source == 4 || modelItem.Source == 5) {

                } else {
                    continue;
                }
            } else if (source == 3) {
                // 表尾需要吧图片混排以及备注的部分也取出来
                if (modelItem.Source == source || modelItem.Source == 0 || modelItem.Source == 6) {

                } else {
                    continue;
                }
            } else {
                if (modelItem.Source != source) {
                    continue;
                }
            }
            // Both lists grow together; getSelectedFields relies on entry i matching string i.
            compatList.add(modelItem.Fields);
            modelItemList.add(modelItem);
        }

        return compatList;
    }

    /**
     * 字段从数据层转移到UI层
     */
    private List<ArrayList<Column>> getSelectedFields(int source, List<ModelItem> modelItemList) {
        // Produces one column list per matching entry, aligned with modelItemList. Source 4/0 and
        // 5/6 entries become one-column lists built from the entry itself; all other entries have
        // their field string resolved into columns.
        List<ArrayList<Column>> caption = new ArrayList<>();
        // 获取字段
        List<String> fields = getFieldsTitle(source, modelItemList);
        for (int i = 0; i < fields.size(); i++) {
            ModelItem modelItem = modelItemList.get(i);
            ArrayList<Column> headerCaptions;
            if (modelItem.Source == 4 || modelItem.Source == 0) {
                Column remarkColumn = new Column();
                // LineType 2 shows the stored Fields text itself, 3 shows the QR-code label and
                // any other value shows the image label.
                remarkColumn.caption = modelItem.LineType == 2 ? modelItem.Fields : modelItem.LineType == 3 ? "二维码" : "图片";
                remarkColumn.lineType = modelItem.LineType;
                remarkColumn.align = modelItem.Align;
                remarkColumn.field = modelItem.Fields;
                remarkColumn.type = modelItem.Source;
                remarkColumn.useGrid = modelItem.grid == 1;
                remarkColumn.linkBody = modelItem.linkedbody == 1;
                remarkColumn.doubleHW = modelItem.DoubleHW == 1;
                remarkColumn.boldText = modelItem.bold == 1;

                headerCaptions = new ArrayList<>(1);
                headerCaptions.add(remarkColumn);
            } else if (modelItem.Source == 5 || modelItem.Source == 6) {
                Column remarkColumn = new Column();
                remarkColumn.caption = "图片混排";
                remarkColumn.field = modelItem.Fields;
                remarkColumn.type = modelItem.Source;
                remarkColumn.lineType = modelItem.LineType;
                // The entry's Text holds the GraphicBean as JSON, the same form that
                // buildModelData writes back.
                Gson gson = new Gson();
                remarkColumn.graphicBean = gson.fromJson(modelItem.Text, GraphicBean.class);

                headerCaptions = new ArrayList<>(1);
                headerCaptions.add(remarkColumn);
            } else {
                // Passes the section source (1 or 3) rather than the entry's own Source, so field
                // rows use the section's captions.
                headerCaptions = getFieldsCaption(source, fields.get(i));
            }
            caption.add(headerCaptions);
        }
        return caption;
    }

    /**
     * 设置数据
     */
    private void setModelData() {
        // The page summary is rebuilt before the rows. builderPagerInfo needs the pagerBean that
        // buildPagerBean has just derived, and it writes those settings back into modelData.
        buildPagerBean();
        builderPagerInfo();
        if (modelData == null) {
            return;
        }
        // 获取表头信息
        if (modelData.ItemList == null || modelData.ItemList.size() <= 0) {
            // 表头字段删除
            while (lltHeader.getChildCount() > 1) {
                // Removing index count - 2 deletes the row just before the last child on each
                // pass, until only that child remains.
                lltHeader.removeViewAt(lltHeader.getChildCount() - 2);
            }
            // 表尾字段删除
            while (lltFooter.getChildCount() > 1) {
                lltFooter.removeViewAt(lltFooter.getChildCount() - 2);
            }
            bodyView.setVisibility(View.GONE);
            tvAddBody.setText("添加表体项目");
        } else {
            // Header rows are created in ItemList order, each inserted just before the last child,
            // so the on-screen order follows the saved order.
            List<ModelItem> modelItemList = new ArrayList<>();
            List<ArrayList<Column>> arrayList = getSelectedFields(1, modelItemList);
            for (int i = 0; i < arrayList.size(); i++) {
                ModelItem modelItem = modelItemList.get(i);
                Headers headers = new Headers();
                headers.doubleHW = modelItem.DoubleHW == 1;
                headers.cutOff = modelItem.Truncate == 1;
                headers.useGrid = modelItem.grid == 1;
                headers.linkBody = modelItem.linkedbody == 1;
                headers.boldText = modelItem.bold == 1;
                headers.headerList = arrayList.get(i);
                FieldViewV4_6 fieldView = new FieldViewV4_6(this);
                fieldView.setPickListener(pickListener);
                lltHeader.addView(fieldView, lltHeader.getChildCount() - 1);
                fieldView.setChangeList(modelData.headerChangeArray);
                // Source 4 and 5 entries are single-Column rows shown under their own source;
                // every other entry is a field row shown as type 1 with the Headers flags.
                if (modelItem.Source == 4 || modelItem.Source == 5) {
                    fieldView.setData(modelItem.Source, headers.headerList.get(0));
                } else {
                    fieldView.setData(1, headers, null);
                }
            }

            List<ModelItem> modelItemFooterList = new ArrayList<>();
            List<ArrayList<Column>> footerArrayList = getSelectedFields(3, modelItemFooterList);
            for (int i = 0; i < footerArrayList.size(); i++) {
                ModelItem modelItem = modelItemFooterList.get(i);
                Headers headers = new Headers();
                headers.doubleHW = modelItem.DoubleHW == 1;
                headers.cutOff = modelItem.Truncate == 1;
                headers.useGrid = modelItem.grid == 1;
                headers.linkBody = modelItem.linkedbody == 1;
                headers.boldText = modelItem.bold == 1;
                headers.headerList = footerArrayList.get(i);
                FieldViewV4_6 fieldView = new FieldViewV4_6(this);
                fieldView.setPickListener(pickListener);
                lltFooter.addView(fieldView, lltFooter.getChildCount() - 1);
                // Footer rows also get headerChangeArray, in line with getFieldsCaption treating
                // type 3 as type 1.
                fieldView.setChangeList(modelData.headerChangeArray);
                if (modelItem.Source == 0 || modelItem.Source == 6) {
                    fieldView.setData(modelItem.Source, headers.headerList.get(0));
                } else {
                    fieldView.setData(3, headers, null);
                }
            }

            // 获取表体信息
            List<ModelItem> modelItemBodyList = new ArrayList<>();
            // Only the first Source 2 entry supplies the body columns, and its flags fill the
            // Bodys below.
            ArrayList<Column> bodyArray = getBodyCaptions(modelItemBodyList);
            if (bodyArray != null && bodyArray.size() > 0) {
                ModelItem modelItem = modelItemBodyList.get(0);
                tvAddBody.setText("编辑表体项目");
                bodyView.setVisibility(View.VISIBLE);
                Bodys bodys = new Bodys();
                bodys.columns = bodyArray;
                bodys.useGrid = modelItem.grid == 1;
                bodys.cutOff = modelItem.Truncate == 1;
                bodys.skuGap = modelItem.breakdown == 1;
                bodys.autoWeight = modelItem.autoweight == 1;
                bodys.skuString = modelItem.skupivot;
                bodys.attrString = modelItem.attrs;
                bodys.pivotSkuKey = modelItem.pivotskukey;
                bodys.skuDisplay = modelItem.skudisplay;
                // The weights come from getBodyWeight, which may pick a different Source 2 entry
                // if there are several.
                bodyView.setData(getBodyWeight(), modelData.bodyChangeArray, bodys);
                bodyView.setPrintAllSku(modelData.printAllSku);
                bodyView.setTag(bodys);
            }

            // The add-row labels are recomputed only on this branch; the empty branch leaves their
            // text unchanged.
            resetHeaderTextLabel();
            resetFooterTextLabel();
        }

    }

    /**
     * Returns the columns of the first body (Source 2) entry, or null when there is none.
     * modelItems receives every body entry in the same order.
     */
    public ArrayList<Column> getBodyCaptions(List<ModelItem> modelItems) {
        List<String> fields = getFieldsTitle(2, modelItems);
        if (fields != null && fields.size() > 0) {
            return getFieldsCaption(2, fields.get(0));
        }
        return null;
    }

    /**
     * 获取单位重量
     */
    private HashMap<String, Float> getBodyWeight() {
        // Returns the WeightDict of the last Source 2 entry, because each match overwrites the one
        // before. The result is null when there is no body entry or when its dict is null.
        HashMap<String, Float> weightDict = null;
        for (int i = 0; i < modelData.ItemList.size(); i++) {
            ModelItem modelItem = modelData.ItemList.get(i);
            if (modelItem.Source == 2) {
                weightDict = modelItem.WeightDict;
            }
        }
        return weightDict;
    }

    /**
     * 通过构造modelData 获取页面的信息 modelData转PageBean
     */
    private void buildPagerBean() {
        // Replaces pagerBean with one freshly derived from modelData; with no modelData the
        // earlier pagerBean is kept.
        if (modelData == null) {
            return;
        }
        PagerBean pager = new PagerBean();
        pager.modelData2PagerBean(modelData);
        pagerBean = pager;
    }

    /**
     * pagerBean回传信息到modelData
     */
    private void builderPagerInfo() {
        if (pagerBean == null) {
            return;
        }
        // Builds the comma-separated summary for tvPage. Example: printType 2, thick true and font
        // 1 give the type label, width text, page-size text, bold label and font label in that
        // order; for any other printType the page-size part is left out.
        StringBuilder sBuilder = new StringBuilder();
        // printType 1 and 2 have their own labels, and every other value shows the third label.
        String message = pagerBean.printType == 1 ? "热敏" : pagerBean.printType == 2 ? "针式" : "国标";
        sBuilder.append(message);
        sBuilder.append(",");
        sBuilder.append(PrinterFactory.getWidth(pagerBean.width));
        sBuilder.append(",");
        if (pagerBean.printType == 2) {
            sBuilder.append(PrinterFactory.getSize(pagerBean.pageSize));
            sBuilder.append(",");
        }
        if (pagerBean.thick) {
            sBuilder.append("粗体");
            sBuilder.append(",");
        }
        // Font 2 and font 1 have named labels, and any other value shows the default-font label.
        message = pagerBean.font == 2 ? "黑体" : pagerBean.font == 1 ? "宋体" : "默认字体";
        sBuilder.append(message);
        String buffer = sBuilder.toString();
        tvPage.setText(buffer);

        // pagerBean2ModelData

        pagerBean.pagerBean2ModelData(modelData);
    }

    /**
     * Binds every view field that the listeners and setModelData later dereference.
     */
    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        tvPage = findViewById(R.id.model_update_page);
        tvAddBody = findViewById(R.id.print_update_add_body);
        tvAddHeader = findViewById(R.id.print_update_add_header);
        tvAddFooter = findViewById(R.id.print_update_add_footer);
        bodyView = findViewById(R.id.body_view);
        tvRemarkHeader = findViewById(R.id.print_update_add_header_remark);
        tvRemarkFooter = findViewById(R.id.print_update_add_footer_remark);
        tvGraphicHeader = findViewById(R.id.print_update_add_header_tw);
        tvGraphicFooter = findViewById(R.id.print_update_add_footer_tw);
        lltHeader = findViewById(R.id.print_update_header);
        lltFooter = findViewById(R.id.print_update_footer);
        sbSave = findViewById(R.id.save);
        tvReset = findViewById(R.id.reset);
        tvAddHeaderAll = findViewById(R.id.print_update_add_header_all);
        tvAddFooterAll = findViewById(R.id.print_update_add_footer_all);
        imageHideExample = findViewById(R.id.image_show);
        imageExample = findViewById(R.id.image_example);
        radioGroup = findViewById(R.id.rg_title);
        viewBody = findViewById(R.id.llt_body);
        lineGroup = findViewById(R.id.line_group);
    }

    /**
     * Sets the float window's title and the layout whose ids findAllViewById looks up.
     */
    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        floatTitle = "预览";
        setContentView(R.layout.mp_activity_print_mode_managerv4_6);
    }

    /**
     * Every click target routes to onClick(int), while the radio group switches which of the three
     * sections is visible.
     */
    @Override
    protected void setListener() {
        super.setListener();
        tvPage.setOnClickListener(this);
        tvAddBody.setOnClickListener(this);
        tvAddHeader.setOnClickListener(this);
        tvAddFooter.setOnClickListener(this);
        tvRemarkFooter.setOnClickListener(this);
        tvRemarkHeader.setOnClickListener(this);
        tvGraphicHeader.setOnClickListener(this);
        tvGraphicFooter.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        sbSave.setOnClickListener(this);
        imageHideExample.setOnClickListener(this);
        tvAddHeaderAll.setOnClickListener(this);
        tvAddFooterAll.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id from the group. rb_body and rb_footer are matched; any
                // other id shows the header section.
                int radioButtonId = group.getCheckedRadioButtonId();
                if (radioButtonId == R.id.rb_body) {
                    lltHeader.setVisibility(View.GONE);
                    lltFooter.setVisibility(View.GONE);
                    viewBody.setVisibility(View.VISIBLE);
                    // Only the mark for the current section stays visible; the other two become
                    // INVISIBLE so the indicator keeps its space.
                    lineGroup.getChildAt(0).setVisibility(View.INVISIBLE);
                    lineGroup.getChildAt(2).setVisibility(View.INVISIBLE);
                    lineGroup.getChildAt(1).setVisibility(View.VISIBLE);
                } else if (radioButtonId == R.id.rb_footer) {
                    lltHeader.setVisibility(View.GONE);
                    viewBody.setVisibility(View.GONE);
                    lltFooter.setVisibility(View.VISIBLE);
                    lineGroup.getChildAt(0).setVisibility(View.INVISIBLE);
                    lineGroup.getChildAt(1).setVisibility(View.INVISIBLE);
                    lineGroup.getChildAt(2).setVisibility(View.VISIBLE);
                } else {
                    lltFooter.setVisibility(View.GONE);
                    viewBody.setVisibility(View.GONE);
                    lltHeader.setVisibility(View.VISIBLE);
                    lineGroup.getChildAt(1).setVisibility(View.INVISIBLE);
                    lineGroup.getChildAt(2).setVisibility(View.INVISIBLE);
                    lineGroup.getChildAt(0).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The count includes the last, non-row child, so the label names the next row number. Example:
     * two rows plus that child give 3.
     */
    private void resetHeaderTextLabel() {
        // 这里得重新计算下表头的索引
        String header = "添加第" + MoneyConversion.getUpperNumber(lltHeader.getChildCount()) + "行表头";
        tvAddHeaderAll.setText(header);
    }

    /**
     * Counts the same way as the header label: rows plus the last child, which is the number of
     * the next footer row.
     */
    private void resetFooterTextLabel() {
        // 这里表尾索引也得改变
        String footer = "添加第" + MoneyConversion.getUpperNumber(lltFooter.getChildCount()) + "行表尾";
        tvAddFooterAll.setText(footer);
    }

    /**
     * RESULT_OK is dispatched by request code: a new row is created when currentFieldView is null,
     * otherwise the picked row is updated and moved if its link to the body changed.
     * RESULT_CODE_DELETE removes the picked row. Both labels are refreshed after every result,
     * including cancelled ones.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PrintModelManager.REQUEST_CODE_SETTING:
                    // 重新选择
                    pagerBean = data.getParcelableExtra("pager");
                    builderPagerInfo();
                    break;
                case PrintModelManager.REQUEST_CODE_BODY: {
                    // The change list is stored even when the returned body turns out to be empty.
                    modelData.bodyChangeArray = data.getParcelableArrayListExtra("change");
                    // 表体回传
                    Bodys bodys = data.getParcelableExtra("data");
                    // An empty body result leaves bodyView untouched, so an existing body is not
                    // removed by this path.
                    if (bodys == null || bodys.columns == null || bodys.columns.size() <= 0) {
                        // 为空不需要管理了
                    } else {
                        tvAddBody.setText("编辑表体项目");
                        bodyView.setVisibility(View.VISIBLE);
                        HashMap<String, Float> weightDict = (HashMap<String, Float>) data.getSerializableExtra("weight");
                        bodyView.setData(weightDict, modelData.bodyChangeArray, bodys);
                        bodyView.setTag(bodys);
                        // 打印所有的sku
                        modelData.printAllSku = data.getBooleanExtra("printAllSku", true);
                        bodyView.setPrintAllSku(modelData.printAllSku);
                    }
                }
                break;
                case PrintModelManager.REQUEST_CODE_HEADER: {
                    Headers headers = data.getParcelableExtra("data");
                    modelData.headerChangeArray = data.getParcelableArrayListExtra("change");
                    if (currentFieldView == null) {
                        // 这里需要找到最后一个非行跟随项的地方进行插入
                        FieldViewV4_6 fieldView = new FieldViewV4_6(this);
                        fieldView.setPickListener(pickListener);
                        // Linked header rows are kept at the bottom of the header list. A new
                        // linked row goes just before the last child. A new unlinked row goes
                        // right after the lowest row that is not linked, scanning upward; a tag
                        // that is not a RowData counts as unlinked. Example: rows [A, B linked, C
                        // linked]: the scan skips C and B and stops at A, so index is 1.
                        int index = lltHeader.getChildCount() - 1;
                        if (!headers.linkBody) {
                            index = 0;
                            // If every row is linked, or there are no rows, index stays 0.
                            for (int i = lltHeader.getChildCount() - 2; i >= 0; i--) {
                                Object object = lltHeader.getChildAt(i).getTag();
                                if (object != null && object instanceof RowData) {
                                    RowData tempColumn = (RowData) object;
                                    if (tempColumn.linkBody) {
                                        continue;
                                    }
                                }
                                index = i + 1;
                                break;
                            }
                        }
                        lltHeader.addView(fieldView, index);
                        fieldView.setChangeList(modelData.headerChangeArray);
                        fieldView.setData(1, headers, null);
                    } else {
                        currentFieldView.setChangeList(modelData.headerChangeArray);
                        // A row that becomes linked moves to the bottom of the header rows, just
                        // before the last child.
                        if (headers.linkBody) {
                            // 需要因为需要放在最后一个位置
                            lltHeader.removeView(currentFieldView);
                            lltHeader.addView(currentFieldView, lltHeader.getChildCount() - 1);
                        } else {
                            // 原来可能是需要跟随,所以只需要进行判断
                            Object object = currentFieldView.getTag();
                            Headers tempColumn = (Headers) object;
                            if (tempColumn.linkBody) {
                                lltHeader.removeView(currentFieldView);
                                int index = lltHeader.getChildCount() - 1;
                                for (int i = 0; i < lltHeader.getChildCount() - 1; i++) {
                                    Object itemObject = lltHeader.getChildAt(i).getTag();
                                    if (itemObject != null && itemObject instanceof RowData) {
                                        RowData mColumn = (RowData) itemObject;
                                        if (mColumn.linkBody) {
                                            index = i;
                                            break;
                                        }
                                    }
                                }
                                lltHeader.addView(currentFieldView, index);
                            }
                        }
                        // The row's content is updated after any move has been made.
                        currentFieldView.setData(1, headers, null);
                    }
                }
                break;
                case PrintModelManager.REQUEST_CODE_HEADER_REMARKS: {
                    Column headers = data.getParcelableExtra("data");
                    if (currentFieldView == null) {
                        FieldViewV4_6 fieldView = new FieldViewV4_6(this);
                        fieldView.setPickListener(pickListener);
                        int index = lltHeader.getChildCount() - 1;
                        // A new remark row is placed by the same rule as a new header field row:
                        // linked at the bottom, unlinked after the lowest unlinked row.
                        if (!headers.linkBody) {
                            index = 0;
                            for (int i = lltHeader.getChildCount() - 2; i >= 0; i--) {
                                Object object = lltHeader.getChildAt(i).getTag();
                                if (object != null && object instanceof RowData) {
                                    RowData tempColumn = (RowData) object;
                                    if (tempColumn.linkBody) {
                                        continue;
                                    }
                                }
                                index = i + 1;
                                break;
                            }
                        }
                        lltHeader.addView(fieldView, index);
                        fieldView.setData(4, headers);
                    } else {
                        if (headers.linkBody) {
                            // 需要因为需要放在最后一个位置
                            lltHeader.removeView(currentFieldView);
                            lltHeader.addView(currentFieldView, lltHeader.getChildCount() - 1);
                        } else {
                            // 原来可能是需要跟随,所以只需要进行判断
                            Object object = currentFieldView.getTag();
                            // The tag must be a Column here. A row leaving the linked group goes
                            // above the first linked row; unlike the field case, with no linked
                            // row left it goes to index 0.
                            Column tempColumn = (Column) object;
                            if (tempColumn.linkBody) {
                                lltHeader.removeView(currentFieldView);
                                int index = 0;
                                for (int i = 0; i < lltHeader.getChildCount() - 1; i++) {
                                    Object itemObject = lltHeader.getChildAt(i).getTag();
                                    if (itemObject != null && itemObject instanceof RowData) {
                                        RowData mColumn = (RowData) itemObject;
                                        if (mColumn.linkBody) {
                                            index = i;
                                            break;
                                        }
                                    }
                                }
                                lltHeader.addView(currentFieldView, index);
                            }
                        }
                        currentFieldView.setData(4, headers);
                    }
                }
                break;
                case PrintModelManager.REQUEST_CODE_FOOTER_REMARKS: {
                    Column headers = data.getParcelableExtra("data");
                    if (currentFieldView == null) {
                        FieldViewV4_6 fieldView = new FieldViewV4_6(this);
                        fieldView.setPickListener(pickListener);
                        // Linked footer rows are kept at the top of the footer list: a new linked
                        // row goes to index 0, and an unlinked one goes before the last child.
                        int index = lltFooter.getChildCount() - 1;
                        if (headers.linkBody) {
                            index = 0;
                        }
                        lltFooter.addView(fieldView, index);
                        fieldView.setChangeList(modelData.headerChangeArray);
                        fieldView.setData(0, headers);
                    } else {
                        if (headers.linkBody) {
                            lltFooter.removeView(currentFieldView);
                            lltFooter.addView(currentFieldView, 0);
                        } else {
                            // 原来可能是需要跟随,所以只需要进行判断
                            Object object = currentFieldView.getTag();
                            // The tag must be a Column here. A row leaving the linked group goes
                            // right after the lowest remaining linked row, scanning upward.
                            // Example: [L1 linked, L2 linked, U]: the scan passes U and stops at
                            // L2 (i = 1), so index is 2; with no linked row it goes to index 0.
                            Column tempColumn = (Column) object;
                            if (tempColumn.linkBody) {
                                lltFooter.removeView(currentFieldView);
                                int index = 0;
                                for (int i = lltFooter.getChildCount() - 2; i >= 0; i--) {
                                    Object itemObject = lltFooter.getChildAt(i).getTag();
                                    if (itemObject != null && itemObject instanceof RowData) {
                                        RowData mColumn = (RowData) itemObject;
                                        if (mColumn.linkBody) {
                                            index = i + 1;
                                            break;
                                        }
                                    }
                                }
                                lltFooter.addView(currentFieldView, index);
                            }
                        }
                        currentFieldView.setData(0, headers);
                    }
                }
                break;
                case PrintModelManager.REQUEST_CODE_FOOTER: {
                    Headers headers = data.getParcelableExtra("data");
                    // Footer field rows follow the same placement rules as footer remarks, and
                    // they also take the header change list.
                    modelData.headerChangeArray = data.getParcelableArrayListExtra("change");
                    if (currentFieldView == null) {
                        FieldViewV4_6 fieldView = new FieldViewV4_6(this);
                        fieldView.setPickListener(pickListener);
                        int index = lltFooter.getChildCount() - 1;
                        if (headers.linkBody) {
                            index = 0;
                        }
                        lltFooter.addView(fieldView, index);
                        fieldView.setChangeList(modelData.headerChangeArray);
                        fieldView.setData(3, headers, null);
                    } else {
                        currentFieldView.setChangeList(modelData.headerChangeArray);
                        if (headers.linkBody) {
                            lltFooter.removeView(currentFieldView);
                            lltFooter.addView(currentFieldView, 0);
                        } else {
                            // 原来可能是需要跟随,所以只需要进行判断
                            Object object = currentFieldView.getTag();
                            Headers tempColumn = (Headers) object;
                            if (tempColumn.linkBody) {
                                lltFooter.removeView(currentFieldView);
                                int index = 0;
                                for (int i = lltFooter.getChildCount() - 2; i >= 0; i--) {
                                    Object itemObject = lltFooter.getChildAt(i).getTag();
                                    if (itemObject != null && itemObject instanceof RowData) {
                                        RowData mColumn = (RowData) itemObject;
                                        if (mColumn.linkBody) {
                                            index = i + 1;
                                            break;
                                        }
                                    }
                                }
                                lltFooter.addView(currentFieldView, index);
                            }
                        }
                        currentFieldView.setData(3, headers, null);
                    }
                }
                break;
                case PrintModelManager.REQUEST_CODE_HEADER_GRAPHIC: {
                    GraphicBean graphicBean = data.getParcelableExtra("data");
                    String path = data.getStringExtra("path");
                    if (currentFieldView == null) {
                        FieldViewV4_6 fieldView = new FieldViewV4_6(this);
                        fieldView.setPickListener(pickListener);
                        // Graphic rows are never linked. A new one goes right after the lowest
                        // header row that is not a linked Headers row; only Headers tags are
                        // checked, so a linked Column row counts as unlinked here.
                        int index = 0;
                        for (int i = lltHeader.getChildCount() - 2; i >= 0; i--) {
                            Object object = lltHeader.getChildAt(i).getTag();
                            if (object != null && object instanceof Headers) {
                                Headers mHeaders = (Headers) object;
                                if (mHeaders.linkBody) {
                                    continue;
                                }
                            }
                            index = i + 1;
                            break;
                        }
                        lltHeader.addView(fieldView, index);
                        Column column = new Column();
                        // A header graphic uses type and lineType 5. buildModelData saves the type
                        // as Source and serializes graphicBean only for Source 5.
                        column.type = 5;
                        column.lineType = 5;
                        column.field = path;
                        column.graphicBean = graphicBean;
                        fieldView.setData(5, column);
                    } else {
                        // An edited graphic row keeps its position; only its content is replaced.
                        Column column = new Column();
                        column.type = 5;
                        column.lineType = 5;
                        column.field = path;
                        column.graphicBean = graphicBean;

                        currentFieldView.setData(5, column);
                    }
                }
                break;
                case PrintModelManager.REQUEST_CODE_FOOTER_GRAPHIC: {
                    GraphicBean graphicBean = data.getParcelableExtra("data");
                    String path = data.getStringExtra("path");
                    if (currentFieldView == null) {
                        FieldViewV4_6 fieldView = new FieldViewV4_6(this);
                        fieldView.setPickListener(pickListener);
                        // New footer graphics always go before the last child and use type 6, the
                        // Source under which buildModelData serializes footer graphics.
                        int index = lltFooter.getChildCount() - 1;
                        lltFooter.addView(fieldView, index);
                        Column column = new Column();
                        column.type = 6;
                        column.lineType = 5;
                        column.field = path;
                        column.graphicBean = graphicBean;
                        fieldView.setData(6, column);
                    } else {
                        Column column = new Column();
                        column.type = 6;
                        column.lineType = 5;
                        column.field = path;
                        column.graphicBean = graphicBean;
                        currentFieldView.setData(6, column);
                    }
                }
                break;
                default:
                    break;
            }
        } else if (resultCode == PrintModelManager.RESULT_CODE_DELETE) {
            if (currentFieldView != null) {
                // The picked row is looked up in the header first; if it is not there, it is taken
                // to be a footer row.
                if (lltHeader.indexOfChild(currentFieldView) != -1) {
                    lltHeader.removeView(currentFieldView);
                    // updateRowTag is called on the removed view with the list it left.
                    currentFieldView.updateRowTag(lltHeader);
                } else {
                    lltFooter.removeView(currentFieldView);
                    currentFieldView.updateRowTag(lltFooter);
                }
                // Clearing the pick makes the next result add a row instead of touching the
                // removed view.
                currentFieldView = null;
            }
        }
        // Both labels follow the new child counts.
        resetFooterTextLabel();
        resetHeaderTextLabel();
    }

    @Override
    protected void initData() {
        super.initData();
        // The registered print provider must be a BillPrintProvider; any other provider makes this
        // cast throw.
        billModelProvider = ((BillPrintProvider) (MPPrintManager.getPrintManager().getPrintProvider())).getModelProvider();
        printData = getIntent().getParcelableExtra("data");
        int modelId = printData.modelId;
        copy = getIntent().getBooleanExtra("copy", false);
        // New templates (id 0) and copies get the add title, and all others get the edit title.
        setTopBar((modelId == 0 || copy) ? "模板添加" : "模板编辑", "保存");
    }

    @Override
    protected void processLogic() {
        // A stored template is fetched asynchronously and rendered in getData's callback, and
        // clicks are ignored while modelData is still null. A new template starts from an empty
        // PrintModelData and is rendered at once.
        if (printData.modelId != 0) {
            super.processLogic();
            getData();
        } else {
            // 添加模板需要做一些预先设定
            modelData = new PrintModelData();
            setModelData();
        }
    }

    private void getData() {
        billModelProvider.getModel(printData.modelId, new BillDataCallback() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFinish(PrintModelData modelData) {
                super.onFinish(modelData);
                setLoading(false);
                // The callback's parameter shadows the field, hence the qualified assignment;
                // setModelData then renders the loaded template.
                PrintModelManagerV4_6.this.modelData = modelData;
                setModelData();
            }

        });
    }

    @Override
    protected void onClick(int resId) {
        super.onClick(resId);
        // Every click clears the pick first, so the buttons and popup choices below always create
        // new rows instead of editing the last picked one.
        currentFieldView = null;
        if (modelData == null) {
            return;
        }
        if (resId == R.id.model_update_page) {
            Intent intent = new Intent(this, PrintPageSetting.class);
            intent.putExtra("pager", pagerBean);
            // Each sub-screen receives the current template as JSON from getModelData, which first
            // rebuilds ItemList from the rows on screen.
            intent.putExtra("modelData", getModelData());
            startActivityForResult(intent, PrintModelManager.REQUEST_CODE_SETTING);
        } else if (resId == R.id.print_update_add_body) {
            // An existing body is edited in place through the body view; otherwise a field picker
            // for a new body is opened.
            if (bodyView.getVisibility() == View.VISIBLE) {
                // 弹出编辑界面
                bodyView.editBodyData();
            } else {
                Intent intent = new Intent(this, PrintModelField.class);
                intent.putExtra("field", getField(2));
                intent.putExtra("type", 2);
                intent.putParcelableArrayListExtra("change", modelData.bodyChangeArray);
                intent.putExtra("modelData", getModelData());
                startActivityForResult(intent, PrintModelManager.REQUEST_CODE_BODY);
            }
        } else if (resId == R.id.print_update_add_footer) {
            addFooterField();
        } else if (resId == R.id.print_update_add_header) {
            addHeaderField();
        } else if (resId == R.id.print_update_add_header_remark) {
            addHeaderRemarks();
        } else if (resId == R.id.print_update_add_footer_remark) {
            addFooterRemarks();
        } else if (resId == R.id.print_update_add_header_tw) {
            addHeaderImage();
        } else if (resId == R.id.print_update_add_footer_tw) {
            addFooterImage();
        } else if (resId == R.id.reset) {
            // The template is reset and then fully rendered again from modelData.
            modelData.reset();
            setModelData();
        } else if (resId == R.id.tv_right || resId == R.id.save) {
            // Both the top-bar right button and the save button lead here.
            saveModelData();
        } else if (resId == R.id.image_show) {
            if (imageExample.getVisibility() == View.GONE) {
                imageExample.setVisibility(View.VISIBLE);
                imageHideExample.setImageResource(R.drawable.mp_hide);
                // Whether the example image is shown is stored under MODEL_EXAMPLE_KEY.
                SpfHelper.setParam(context, ModelManagerViewGroup.MODEL_EXAMPLE_KEY, true);
            } else {
                imageExample.setVisibility(View.GONE);
                imageHideExample.setImageResource(R.drawable.mp_show);
                SpfHelper.setParam(context, ModelManagerViewGroup.MODEL_EXAMPLE_KEY, false);
            }
        } else if (resId == R.id.print_update_add_header_all) {
            new ListPopupWindow(context)
                    .setAnchorView(tvAddHeaderAll)
                    .setList(new String[]{"添加字段内容", "添加备注", "添加图片"})
                    .setListener(new ListPopupWindow.ItemSelectListener() {
                        @Override
                        public void onItemSelected(View anchor, int postion, String data) {
                            super.onItemSelected(anchor, postion, data);
                            // Popup positions 0, 1 and 2 map to the field, remark and image
                            // actions.
                            if (postion == 0) {
                                addHeaderField();
                            } else if (postion == 1) {
                                addHeaderRemarks();
                            } else if (postion == 2) {
                                addHeaderImage();
                            }
                        }
                    })
                    .show();
        } else if (resId == R.id.print_update_add_footer_all) {
            new ListPopupWindow(context)
                    .setAnchorView(tvAddFooterAll)
                    .setList(new String[]{"添加字段内容", "添加备注", "添加图片"})
                    .setListener(new ListPopupWindow.ItemSelectListener() {
                        @Override
                        public void onItemSelected(View anchor, int postion, String data) {
                            super.onItemSelected(anchor, postion, data);
                            // Positions map the same way as in the header popup, to the footer
                            // actions.
                            if (postion == 0) {
                                addFooterField();
                            } else if (postion == 1) {
                                addFooterRemarks();
                            } else if (postion == 2) {
                                addFooterImage();
                            }
                        }
                    })
                    .show();
        }

    }

    private void addHeaderImage() {
        Intent intent = new Intent(this, GraphicManager.class);
        intent.putExtra("modelData", getModelData());
        startActivityForResult(intent, PrintModelManager.REQUEST_CODE_HEADER_GRAPHIC);
    }

    private void addFooterImage() {
        Intent intent = new Intent(this, GraphicManager.class);
        intent.putExtra("modelData", getModelData());
        startActivityForResult(intent, PrintModelManager.REQUEST_CODE_FOOTER_GRAPHIC);
    }

    private void addHeaderRemarks() {
        Intent intent = new Intent(this, PrintModelRemarks.class);
        // Source 4 matches the Source given to header remark rows in setModelData.
        intent.putExtra("source", 4);
        intent.putExtra("modelData", getModelData());
        startActivityForResult(intent, PrintModelManager.REQUEST_CODE_HEADER_REMARKS);
    }

    private void addFooterRemarks() {
        Intent intent = new Intent(this, PrintModelRemarks.class);
        // Source 0 matches the Source given to footer remark rows in setModelData.
        intent.putExtra("source", 0);
        intent.putExtra("modelData", getModelData());
        startActivityForResult(intent, PrintModelManager.REQUEST_CODE_FOOTER_REMARKS);
    }

    private void addHeaderField() {
        Intent intent = new Intent(this, PrintModelField.class);
        // The header field picker receives type-1 fields, every field already used by header rows
        // and the header change list.
        intent.putExtra("field", getField(1));
        intent.putExtra("type", 1);
        intent.putExtra("existfields", getExistField(null, 1));
        intent.putParcelableArrayListExtra("change", modelData.headerChangeArray);
        intent.putExtra("modelData", getModelData());
        startActivityForResult(intent, PrintModelManager.REQUEST_CODE_HEADER);
    }

    private void addFooterField() {
        Intent intent = new Intent(this, PrintModelField.class);
        // The footer picker also receives type-1 fields and the header change list; only the type
        // extra, 3, and the list of used fields differ.
        intent.putExtra("field", getField(1));
        intent.putExtra("type", 3);
        intent.putExtra("existfields", getExistField(null, 3));
        intent.putParcelableArrayListExtra("change", modelData.headerChangeArray);
        intent.putExtra("modelData", getModelData());
        startActivityForResult(intent, PrintModelManager.REQUEST_CODE_FOOTER);
    }

    public String getModelData() {
        // Side effect: modelData.ItemList is rebuilt from the rows before it is serialized,
        // without the save-time change to bitmaptype.
        buildModelData(false);
        return new Gson().toJson(modelData);
    }

    /**
     * savePrintModel
     */
    @Override
    public void saveModel() {
        // Saving through the base class also stores the template through saveModelData.
        super.saveModel();
        // 保存的是模板
        saveModelData();
    }


    @Override
    protected void onFloatClick() {
        // Preview needs a template; ItemList is refreshed from the screen first so the preview
        // matches the rows.
        if (modelData == null) {
            return;
        }
        buildModelData(false);
        goPreview();
    }


    /**
     * 保存模板数据
     */
    private void saveModelData() {
        // pagerBean stays null until a template has been rendered by setModelData or page settings
        // have returned.
        if (pagerBean == null) {
            showToast("请先设置页面信息");
            return;
        }
        setLoading(true);
        // With save set, every graphic's data is marked with bitmaptype 5 before the model is
        // sent.
        buildModelData(true);
        // A copy is saved under id 0 so that it is stored as a new template; otherwise the
        // existing id is reused.
        billModelProvider.saveModel(copy ? 0 : printData.modelId, modelData, new BillDataCallback() {
            @Override
            public void onFinish() {
                super.onFinish();
                // Loading is cleared here, while onSuccess returns the result and closes the
                // screen.
                setLoading(false);
            }

            @Override
            public void onSuccess(int modelId) {
                super.onSuccess();
                Intent intent = new Intent();
                // When the provider reports id 0, the original model id is handed back to the
                // caller instead.
                intent.putExtra("modelid", modelId == 0 ? printData.modelId : modelId);
                setResult(Activity.RESULT_OK, intent);
                showToast("模板保存成功");
                finish();
            }

        });
    }


    /**
     * 保存整个模板数据
     */
    public void buildModelData(boolean save) {
        // Discards ItemList and refills it from the screen: header rows top to bottom, then footer
        // rows, then the body if it is visible. setModelData reads each section back in list
        // order, so row order survives a save and reload.
        if (modelData.ItemList == null) {
            modelData.ItemList = new ArrayList<>();
        } else {
            modelData.ItemList.clear();
        }
        List<ModelItem> modelItems = modelData.ItemList;

        // 保存表头数据
        for (int i = 0; i < lltHeader.getChildCount() - 1; i++) {
            View view = lltHeader.getChildAt(i);
            if (view instanceof FieldViewV4_6) {
                FieldViewV4_6 fieldView = (FieldViewV4_6) view;
                Object tag = fieldView.getTag();
                // Field rows save with a fixed Source (1 here, 3 in the footer), and their field
                // string comes from the view.
                if (tag instanceof Headers) {
                    Headers headers = (Headers) fieldView.getTag();
                    ModelItem modelItem = new ModelItem();
                    modelItem.Source = 1;
                    modelItem.Truncate = headers.cutOff ? 1 : 0;
                    modelItem.DoubleHW = headers.doubleHW ? 1 : 0;
                    modelItem.grid = headers.useGrid ? 1 : 0;
                    modelItem.bold = headers.boldText ? 1 : 0;
                    modelItem.linkedbody = headers.linkBody ? 1 : 0;
                    modelItem.Fields = fieldView.getFields();
                    modelItems.add(modelItem);
                } else if (tag instanceof Column) {
                    Column column = (Column) tag;
                    ModelItem modelItem = new ModelItem();
                    // Single-Column rows keep their own type as Source, so remark and graphic rows
                    // come back with the Source values setModelData expects.
                    modelItem.Source = column.type;
                    modelItem.LineType = column.lineType;
                    modelItem.Fields = column.field;
                    modelItem.Align = column.align;
                    modelItem.linkedbody = column.linkBody ? 1 : 0;
                    modelItem.grid = column.useGrid ? 1 : 0;
                    modelItem.DoubleHW = column.doubleHW ? 1 : 0;
                    modelItem.bold = column.boldText ? 1 : 0;
                    // Only graphic rows store their GraphicBean as JSON in Text. With save true,
                    // each GraphicData's bitmaptype is set to 5 first, which changes the bean
                    // still held by the row.
                    if (modelItem.Source == 5) {
                        if (column.graphicBean != null) {
                            if (save) {
                                for (GraphicData data : column.graphicBean.graphicData) {
                                    data.bitmaptype = 5;
                                }
                            }
                            modelItem.Text = new Gson().toJson(column.graphicBean);
                        }
                    }
                    modelItems.add(modelItem);
                }
            }
        }
        // 保存表尾数据
        for (int i = 0; i < lltFooter.getChildCount() - 1; i++) {
            View view = lltFooter.getChildAt(i);
            if (view instanceof FieldViewV4_6) {
                FieldViewV4_6 fieldView = (FieldViewV4_6) view;
                Object tag = fieldView.getTag();
                if (tag instanceof Headers) {
                    Headers headers = (Headers) tag;
                    ModelItem modelItem = new ModelItem();
                    modelItem.Source = 3;
                    modelItem.Truncate = headers.cutOff ? 1 : 0;
                    modelItem.DoubleHW = headers.doubleHW ? 1 : 0;
                    modelItem.grid = headers.useGrid ? 1 : 0;
                    modelItem.bold = headers.boldText ? 1 : 0;
                    modelItem.linkedbody = headers.linkBody ? 1 : 0;
                    modelItem.Fields = fieldView.getFields();
                    modelItems.add(modelItem);
                } else if (tag instanceof Column) {
                    Column column = (Column) tag;
                    ModelItem modelItem = new ModelItem();
                    modelItem.Source = column.type;
                    modelItem.LineType = column.lineType;
                    modelItem.Fields = column.field;
                    modelItem.Align = column.align;
                    modelItem.linkedbody = column.linkBody ? 1 : 0;
                    modelItem.grid = column.useGrid ? 1 : 0;
                    modelItem.DoubleHW = column.doubleHW ? 1 : 0;
                    modelItem.bold = column.boldText ? 1 : 0;
                    // Footer graphics are recognised by Source 6, the footer counterpart of 5 in
                    // the header loop.
                    if (modelItem.Source == 6) {
                        if (column.graphicBean != null) {
                            if (save) {
                                for (GraphicData data : column.graphicBean.graphicData) {
                                    data.bitmaptype = 5;
                                }
                            }
                            modelItem.Text = new Gson().toJson(column.graphicBean);
                        }
                    }
                    modelItems.add(modelItem);
                }
            }
        }
        // 表体数据
        if (bodyView.getVisibility() == View.VISIBLE) {
            Bodys bodys = (Bodys) bodyView.getTag();
            if (bodys != null) {
                ModelItem modelItem = new ModelItem();
                modelItem.Source = 2;
                modelItem.skudisplay = bodys.skuDisplay;
                modelItem.skupivot = bodys.skuString;
                modelItem.attrs = bodys.attrString;
                modelItem.autoweight = bodys.autoWeight ? 1 : 0;
                modelItem.breakdown = bodys.skuGap ? 1 : 0;
                modelItem.Truncate = bodys.cutOff ? 1 : 0;
                modelItem.grid = bodys.useGrid ? 1 : 0;
                modelItem.pivotskukey = bodys.pivotSkuKey;
                // Fields and weights are read from the body view's current state rather than from
                // the stored Bodys.
                modelItem.Fields = bodyView.getField();
                modelItem.WeightDict = bodyView.getWeightMap();
                modelItems.add(modelItem);
            }
        }
    }
}
