/*
 * A screen that lets the user choose and set up the fields of one row in a bill print template,
 * and returns the result to the caller. The intent extra "type" picks the mode: 2 edits the body
 * table (a Bodys with sku pivot, attributes and column weights), 3 edits an item in the footer
 * list, and any other value edits an item in the header list (a Headers). initData reads the
 * intent and sets switches, labels, visibility and the FieldPreview. processLogic then feeds
 * FieldSelectView after a short delay. save() packs the edited row into a result Intent, and the
 * floating preview button rebuilds the whole PrintModelData with the edited row spliced in.
 * selectFields, pivotSkuKey, skuDisplay and the weight maps are shared across these steps.
 */
package com.quanoro.mobile.print.bill.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.bean.Headers;
import com.quanoro.mobile.print.bill.ui.bean.FieldCaption;
import com.quanoro.mobile.print.bill.ui.bean.FieldData;
import com.quanoro.mobile.print.bill.ui.bean.ModelItem;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.bill.ui.view.FieldPreview;
import com.quanoro.mobile.print.bill.ui.view.FieldSelectView;
import com.quanoro.mobile.print.bill.ui.view.FieldWeightView;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.provider.SkuProvider;
import com.quanoro.mobile.print.provider.SkuSet;
import com.quanoro.mobile.print.utils.DataFormatUtil;
import com.quanoro.mobile.print.utils.DialogUtil;
import com.quanoro.mobile.print.view.BlueCheckSwitchButton;
import com.quanoro.mobile.print.view.SkuPivotBottomPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.box.plugin.printing.R;

/**
 * All five switches report to onCheckedChanged. Their meaning depends on type. In body mode they
 * are cutOff, useGrid, skuGap and autoWeight. Otherwise they are cutOff, doubleHW, boldText,
 * useGrid and linkBody.
 */
public class PrintModelField extends UIWithFloatWindow implements CompoundButton.OnCheckedChangeListener {
    /**
     * The "print all specs" row. Child 0 is its caption TextView and child 1 is a
     * BlueCheckSwitchButton; save() reads that button as "printAllSku".
     */
    private LinearLayout lltAll;
    /**
     * In each switch row, child 1 is a ViewGroup whose child 0 is the label, which initData
     * relabels per mode.
     */
    private LinearLayout lltSwitch1;
    private LinearLayout lltSwitch2;
    private LinearLayout lltSwitch3;
    private LinearLayout lltSwitch4;
    private LinearLayout lltSwitch5;
    private BlueCheckSwitchButton switch1;
    private BlueCheckSwitchButton switch2;
    private BlueCheckSwitchButton switch3;
    private BlueCheckSwitchButton switch4;
    private BlueCheckSwitchButton switch5;
    private TextView tvPivot;


    /**
     * The clickable row with id llt_0, which opens the sku pivot popup in onClick.
     */
    private View lltPivot;
    private View llt6;
    private FieldSelectView fieldSelectView;

    /**
     * viewLeft and viewField swap visibility whenever autoWeight changes, so exactly one of them
     * is shown.
     */
    private ViewGroup viewLeft;
    private View viewField;

    /**
     * Per-field weights from the intent extra "weight". getWeight consults this map before
     * weightMapDefault.
     */
    private HashMap<String, Float> weightMap;
    /**
     * The provider's default weights, loaded in processLogic.
     */
    private HashMap<String, Double> weightMapDefault;


    private BillPrintProvider billPrintProvider;
    private TextView tvGiveup;
    private TextView sbSave;
    /**
     * 2 means the body, 3 a footer item, and anything else a header item; it defaults to 1 when
     * the extra is absent.
     */
    private int type;

    private FieldPreview fieldPreview;
    /**
     * Caption renames from the intent extra "change", handed to fieldSelectView in processLogic.
     */
    private ArrayList<FieldCaption> changeList;

    private FieldWeightView fieldWeightView;
    /** 当前最新选择的字段 */
    private ArrayList<Column> selectFields;

    /**
     * The candidate fields from the intent; when null or empty, initData finishes the screen at
     * once.
     */
    private List<FieldData> fieldDatas;
    private TextView tvSetting;

    /**
     * An empty key means no sku is laid out horizontally.
     */
    private String pivotSkuKey = "";
    /**
     * "grouppivot" is captioned as grouped by getPivotSkuCaption, and any other value as merged.
     * In body mode it is overwritten from the incoming Bodys.
     */
    private String skuDisplay = "landscape";

    @Override
    protected void findAllViewById() {
        super.findAllViewById();

        sbSave = findViewById(R.id.save);
        tvGiveup = findViewById(R.id.give_up);
        fieldSelectView = findViewById(R.id.field_select_view);
        fieldWeightView = findViewById(R.id.field_weight_view);
        lltAll = findViewById(R.id.llt_all);
        lltSwitch1 = findViewById(R.id.llt_1);
        lltSwitch2 = findViewById(R.id.llt_2);
        lltSwitch3 = findViewById(R.id.llt_3);
        lltSwitch4 = findViewById(R.id.llt_4);
        lltSwitch5 = findViewById(R.id.llt_5);

        switch1 = findViewById(R.id.switch_1);
        switch2 = findViewById(R.id.switch_2);
        switch3 = findViewById(R.id.switch_3);
        switch4 = findViewById(R.id.switch_4);
        switch5 = findViewById(R.id.switch_5);

        lltPivot = findViewById(R.id.llt_0);
        tvPivot = findViewById(R.id.tv_pivot);
        viewField = findViewById(R.id.tv_field);
        viewLeft = findViewById(R.id.llt_left);
        llt6 = findViewById(R.id.llt_6);
        fieldPreview = findViewById(R.id.field_preview);
        tvSetting = findViewById(R.id.tv_setting);
        TextView des = findViewById(R.id.des);
        // The description resource holds HTML markup, so it is rendered through Html.fromHtml.
        des.setText(Html.fromHtml(getResources().getString(R.string.print_field_des)));
    }

    @Override
    protected void initData() {
        super.initData();

        // The give-up button is repurposed as "delete whole row". It is hidden in body mode and
        // for a new header or footer row.
        tvGiveup.setText("删除整行");
        setTopBar("选择字段", "");
        // The cast assumes the registered print provider is a BillPrintProvider.
        billPrintProvider = (BillPrintProvider) MPPrintManager.getPrintManager()
                .getPrintProvider();
        Intent intent = getIntent();
        fieldDatas = intent.getParcelableArrayListExtra("field");
        type = intent.getIntExtra("type", 1);

        // With no candidate fields there is nothing to pick: show a toast and close, skipping all
        // setup below.
        if (fieldDatas == null || fieldDatas.size() <= 0) {
            showToast("没有可选的字段");
            finish();
        } else {
            changeList = intent.getParcelableArrayListExtra("change");

            fieldPreview.setType(type);

            // Body mode: the "data" extra is read as Bodys instead of Headers.
            if (type == 2) {

                Bodys headers = intent.getParcelableExtra("data");
                weightMap = (HashMap<String, Float>) intent.getSerializableExtra("weight");

                lltPivot.setVisibility(View.VISIBLE);
                llt6.setVisibility(View.VISIBLE);

                lltSwitch4.setVisibility(View.VISIBLE);
                // Switch 5 (linkBody) does not apply to the body table, so it is hidden here.
                lltSwitch5.setVisibility(View.GONE);

                ((TextView) ((ViewGroup) lltSwitch1.getChildAt(1)).getChildAt(0)).setText("开启字段超长截断");
                ((TextView) ((ViewGroup) lltSwitch2.getChildAt(1)).getChildAt(0)).setText("增加边框线");
                ((TextView) ((ViewGroup) lltSwitch4.getChildAt(1)).getChildAt(0)).setText("自动调整列宽");

                // Without a sku provider, both the sku breakdown switch and the pivot row are
                // hidden.
                SkuProvider skuProvider = billPrintProvider.getSkuProvider();
                if (skuProvider == null) {
                    lltSwitch3.setVisibility(View.GONE);
                    lltPivot.setVisibility(View.GONE);

                } else {

                    // When sku display is unavailable, neither the pivot row nor the print-all row
                    // can be used.
                    if (!skuProvider.isSkuDispalyAvailable()) {
                        lltPivot.setVisibility(View.GONE);
                        lltAll.setVisibility(View.GONE);
                    }

                    if (!skuProvider.isSkuAvailable()) {
                        lltSwitch3.setVisibility(View.GONE);
                    } else {
                        lltSwitch3.setVisibility(View.VISIBLE);
                        ((TextView) ((ViewGroup) lltSwitch3.getChildAt(1)).getChildAt(0)).setText(
                                "规格分列显示");
                    }
                }

                tvGiveup.setVisibility(View.GONE);

                // Existing body: restore its switches, pivot and selection. Otherwise defaults
                // apply in the else branch.
                if (headers != null) {

                    pivotSkuKey = headers.pivotSkuKey;
                    skuDisplay = headers.skuDisplay;

                    // getPivotSkuCaption dereferences the sku provider, so it runs only when the
                    // provider is non-null and a pivot key exists.
                    tvPivot.setText(TextUtils.isEmpty(pivotSkuKey) || skuProvider == null ? "设为横排" :
                            getPivotSkuCaption());

                    // selectFields is the same list object as headers.columns, not a copy.
                    selectFields = headers.columns;
                    switch1.setChecked(headers.cutOff);
                    switch2.setChecked(headers.useGrid);
                    switch3.setChecked(headers.skuGap);
                    switch4.setChecked(headers.autoWeight);
                    // Auto weight shows viewField and hides viewLeft. onCheckedChanged makes the
                    // same swap for switch4.
                    if (headers.autoWeight) {
                        viewField.setVisibility(View.VISIBLE);
                        viewLeft.setVisibility(View.GONE);
                    } else {
                        viewLeft.setVisibility(View.VISIBLE);
                        viewField.setVisibility(View.GONE);
                    }

                    fieldWeightView.setAutoWeight(headers.autoWeight);

                    // The print-all row is shown only with a pivot key and sku display available.
                    // Its switch defaults to checked when the "printAllSku" extra is absent.
                    if (!TextUtils.isEmpty(pivotSkuKey) && skuProvider != null &&
                            skuProvider.isSkuDispalyAvailable()) {
                        lltAll.setVisibility(View.VISIBLE);
                        ((BlueCheckSwitchButton) lltAll.getChildAt(1)).setChecked(
                                intent.getBooleanExtra("printAllSku", true));

                        ((TextView) lltAll.getChildAt(0)).setText(getSkuCaption(pivotSkuKey));
                    }

                    fieldSelectView.setSkuGap(headers.skuGap, 0);
                    fieldSelectView.setSelectedSku(headers.skuString);
                    fieldSelectView.setSelectedAttrs(headers.attrString);

                    fieldPreview.setCutOff(headers.cutOff);
                    fieldPreview.setUseGrid(headers.useGrid);

                } else {
                    // A new body starts with auto weight on, and the matching views are swapped.
                    switch4.setChecked(true);
                    fieldWeightView.setAutoWeight(true);
                    viewField.setVisibility(View.VISIBLE);
                    viewLeft.setVisibility(View.GONE);
                }
            } else {
                // Header or footer mode: the "data" extra is read as Headers.
                Headers headers = intent.getParcelableExtra("data");

                lltPivot.setVisibility(View.GONE);
                lltSwitch3.setVisibility(View.VISIBLE);
                lltSwitch4.setVisibility(View.VISIBLE);
                lltSwitch5.setVisibility(View.VISIBLE);
                lltAll.setVisibility(View.GONE);
                llt6.setVisibility(View.GONE);

                ((TextView) ((ViewGroup) lltSwitch1.getChildAt(1)).getChildAt(0)).setText("开启字段超长截断");
                ((TextView) ((ViewGroup) lltSwitch2.getChildAt(1)).getChildAt(0)).setText("开启字体放大");
                ((TextView) ((ViewGroup) lltSwitch3.getChildAt(1)).getChildAt(0)).setText("开启字体加粗");
                lltSwitch4.setVisibility(View.VISIBLE);
                lltSwitch5.setVisibility(View.VISIBLE);

                // An existing row restores all five switches and mirrors them into the preview.
                if (headers != null) {
                    selectFields = headers.headerList;
                    switch1.setChecked(headers.cutOff);
                    switch2.setChecked(headers.doubleHW);
                    switch3.setChecked(headers.boldText);
                    switch4.setChecked(headers.useGrid);
                    switch5.setChecked(headers.linkBody);

                    fieldPreview.setUseGrid(headers.useGrid);
                    fieldPreview.setBoldText(headers.boldText);

                    fieldPreview.setCutOff(headers.cutOff);
                    fieldPreview.setDoubleSize(headers.doubleHW);
                    fieldPreview.setLinkedBody(headers.linkBody);
                } else {
                    // A new header or footer row has nothing to delete, so the delete button is
                    // hidden.
                    tvGiveup.setVisibility(View.GONE);
                }
            }

            // The preview refresh is posted 600 ms later, so it runs after initData returns.
            fieldPreview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fieldPreview.notifyDataChanged();
                }
            }, 600);
        }
    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        // The floating window title is set before the layout is inflated.
        floatTitle = "预览";
        setContentView(R.layout.mp_activity_print_model_field);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == switch1) {
            fieldPreview.setCutOff(isChecked);
        } else if (buttonView == switch2) {
            if (type != 2) {
                fieldPreview.setDoubleSize(isChecked);
            } else {
                fieldPreview.setUseGrid(isChecked);
            }
        } else if (buttonView == switch3) {
            if (type == 2) {

                // Breakdown of sku columns is handled by the field selector, not by the preview.
                fieldSelectView.setSkuGap(isChecked, 1);

                return;
            } else {
                fieldPreview.setBoldText(isChecked);
            }
        } else if (buttonView == switch4) {
            if (type == 2) {
                // Same view swap as in initData: auto weight hides the manual weight area.
                viewField.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                viewLeft.setVisibility(isChecked ? View.GONE : View.VISIBLE);

                fieldWeightView.setAutoWeight(isChecked);

                return;
            } else {
                fieldPreview.setUseGrid(isChecked);
            }
        } else {
            // Only switch5 reaches here, and it is visible only outside body mode.
            fieldPreview.setLinkedBody(isChecked);
        }
        fieldPreview.notifyDataChanged();
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);

        // The pivot popup lists "无横排" at index 0, so position 0 means no pivot.
        if (id == R.id.llt_0) {

            final List<SkuSet> list = getSkuSet();

            SkuPivotBottomPopWindow window = new SkuPivotBottomPopWindow(this, list);
            window.setItemSelectListener(new SkuPivotBottomPopWindow.ItemSelectListener() {
                @Override
                public void onItemSelected(int position, String value, String displayType) {
                    String key = list.get(position).getSkukey();

                    // Picking the current key with the same display mode changes nothing.
                    if (TextUtils.equals(key, pivotSkuKey) && TextUtils.equals(skuDisplay,
                            displayType)) {
                        return;
                    } else {
                        pivotSkuKey = key;
                        skuDisplay = displayType;

                        // The selector is told about the new pivot so it can adjust its sku
                        // columns.
                        fieldSelectView.setPivotSku(pivotSkuKey, skuDisplay);
                        tvPivot.setText(TextUtils.isEmpty(pivotSkuKey) ? "设为横排" : value);
                        ((TextView) lltAll.getChildAt(0)).setText(
                                position == 0 ? "" : getSkuCaption(list.get(position).getSkukey()));
                        // Position 0 (no pivot) hides the print-all row and blanks its caption.
                        lltAll.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                    }
                }

                @Override
                public void onClear() {
                    // Clearing is a no-op only when both the key and the display mode are already
                    // empty. Otherwise both are reset to "".
                    if (TextUtils.isEmpty(pivotSkuKey) && TextUtils.isEmpty(skuDisplay)) {

                        return;
                    } else {
                        pivotSkuKey = "";
                        skuDisplay = "";

                        fieldSelectView.setPivotSku(pivotSkuKey, skuDisplay);
                        tvPivot.setText("设为横排");
                        ((TextView) lltAll.getChildAt(0)).setText("");

                        lltAll.setVisibility(View.GONE);
                    }
                }
            }).setSelectedData(pivotSkuKey, skuDisplay).show(R.id.root);
        } else if (id == R.id.give_up) {
            // After confirmation the screen returns RESULT_CODE_DELETE with no data intent, and
            // the caller removes the row.
            DialogUtil.showTipsDialog(context, "确定执行删除操作?", "取消", "确定", new DialogUtil.DialogListener() {
                @Override
                public void onSure() {
                    super.onSure();
                    setResult(PrintModelManager.RESULT_CODE_DELETE);

                    finish();
                }
            });
        } else if (id == R.id.save) {
            save();
        } else if (id == R.id.tv_setting) {
            // The tag records the state, "1" for expanded and "0" for collapsed. Example: tag "1"
            // hides the selector and sets the tag to "0".
            int tag = DataFormatUtil.parseInt((String) tvSetting.getTag());
            if (tag == 1) {
                tvSetting.setTag("0");
                tvSetting.setText("展开");
                fieldSelectView.setVisibility(View.GONE);
            } else {
                tvSetting.setTag("1");
                tvSetting.setText("收起");
                fieldSelectView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a Bodys from the switches, selector and pivot state. columns is selectFields itself,
     * so the removals below also shrink selectFields.
     */
    private Bodys buildBodys() {
        Bodys headers = new Bodys();
        headers.cutOff = switch1.isChecked();
        headers.useGrid = switch2.isChecked();
        headers.skuGap = switch3.isChecked();
        headers.autoWeight = switch4.isChecked();
        headers.columns = selectFields;
        headers.skuString = fieldSelectView.getSku();
        headers.pivotSkuKey = pivotSkuKey;
        headers.skuDisplay = skuDisplay;
        headers.attrString = fieldSelectView.getAttr();
        // With no sku selected the "sku" column is dropped. This relies on Column.equals matching
        // a new Column built from the field name.
        if (TextUtils.isEmpty(headers.skuString)) {
            headers.columns.remove(new Column("sku"));
        }

        // Likewise the "goodsattr" column is dropped when no attribute is selected.
        if (TextUtils.isEmpty(headers.attrString)) {
            headers.columns.remove(new Column("goodsattr"));
        }

        return headers;
    }

    @Override
    protected void onFloatClick() {
        setLoading(true);
        new Thread(new Runnable() {

            @Override
            public void run() {

                PrintModelData model = buildModel();

                goPreview(model);
            }
        }).start();
    }

    /**
     * Returns null when the selector has no field. The 0/1 flags come from the switches via
     * parseNormalHeaders.
     */
    private ModelItem buildItem() {
        Headers headers = parseNormalHeaders();
        if (TextUtils.isEmpty(getField())) return null;
        ModelItem item = new ModelItem();
        item.Source = type;
        // 字段超长截断
        item.Truncate = headers.cutOff ? 1 : 0;
        // 字体变大
        item.DoubleHW = headers.doubleHW ? 1 : 0;
        // 是否网格
        item.grid = headers.useGrid ? 1 : 0;
        // 字体加粗
        item.bold = headers.boldText ? 1 : 0;

        // linkedbody decides where buildModel places the item relative to the other items.
        item.linkedbody = headers.linkBody ? 1 : 0;
        item.Fields = getField();

        return item;
    }

    /**
     * Returns null without a base model. Returns copyData() unchanged when no field is selected.
     */
    private PrintModelData buildModel() {
        if (modelData == null) {
            return null;
        }

        PrintModelData data = modelData.copyData();
        // Body mode replaces every existing body item with this single item, in header, body,
        // footer order.
        if (type == 2) {

            String fields = getField();
            if (TextUtils.isEmpty(fields)) return data;
            Bodys headers = buildBodys();
            ModelItem item = new ModelItem();

            item.Source = 2;
            item.skudisplay = headers.skuDisplay;
            item.skupivot = headers.skuString;
            item.attrs = headers.attrString;
            // 是否自动调整列宽
            item.autoweight = headers.autoWeight ? 1 : 0;
            // 规格分列显示
            item.breakdown = headers.skuGap ? 1 : 0;
            // 字段超长截断
            item.Truncate = headers.cutOff ? 1 : 0;
            // 是否网格
            item.grid = headers.useGrid ? 1 : 0;

            item.pivotskukey = headers.pivotSkuKey;

            item.Fields = fields;

            // The weights come from the weight view, whichever mode produced them.
            item.WeightDict = fieldWeightView.getWeightData();

            data.ItemList.clear();

            data.ItemList.addAll(getHeaderList());
            data.ItemList.add(item);
            data.ItemList.addAll(getFooterList());
            // Body renames are stored in bodyChangeArray, and header and footer renames in
            // headerChangeArray.
            data.bodyChangeArray = fieldSelectView.getChangeList();

        } else {

            ModelItem buildItem = buildItem();
            if (buildItem == null) return data;
            int senderbox = buildItem.linkedbody;
            boolean isUpdate = false;
            ArrayList<ModelItem> list = new ArrayList<>();

            // "modelIndex" is the row's position in the header or footer list. -1 means a new row.
            final int index = getIntent().getIntExtra("modelIndex", -1);

            // Footer mode: place the item among the footers, then join headers, bodies and
            // footers.
            if (type == 3) {

                ArrayList<ModelItem> srcList = getFooterList();

                if (index > -1) {
                    // When linkedness changes, the item is moved. A linked item goes to index 0,
                    // and an unlinked one to the first unlinked item (or 0 if none). Example: [L1,
                    // L2, U1] with U1 made linked becomes [new, L1, L2].
                    if (srcList.get(index).linkedbody != buildItem.linkedbody) {
                        srcList.remove(index);
                        int position = 0;
                        if (senderbox == 0) {
                            for (int i = 0; i < srcList.size(); i++) {
                                if (srcList.get(i).linkedbody == 0) {
                                    position = i;
                                    break;
                                }
                            }
                        }
                        srcList.add(position, buildItem);
                    } else {
                        // Same linkedness keeps the item in place.
                        srcList.set(index, buildItem);
                    }
                } else {
                    // A new linked footer goes first, and a new unlinked one is appended.
                    isUpdate = senderbox == 1;
                    int i = isUpdate ? 0 : srcList.size();
                    srcList.add(i, buildItem);
                }
                list.addAll(getHeaderList());
                list.addAll(getBodyList());
                list.addAll(srcList);
            } else {


                // Header mode mirrors the footer logic, but unlinked items sit before the linked
                // ones.
                ArrayList<ModelItem> srcList = getHeaderList();

                // Replacing in place is allowed only when an existing row keeps its linkedness.
                // Otherwise the old row is removed and the item is reinserted.
                if (index > -1 && srcList.get(index).linkedbody == buildItem.linkedbody) {
                    srcList.set(index, buildItem);
                } else {
                    if (index > -1) {
                        srcList.remove(index);
                    }
                    // unlinked items go before the first linked item, otherwise at the end
                    int position = srcList.size();
                    // Example: [U1, U2, L1] with a new unlinked item inserts at 2, giving [U1, U2,
                    // new, L1]. A new linked item is appended.
                    if (senderbox == 0) {
                        for (int i = 0; i < srcList.size(); i++) {
                            if (srcList.get(i).linkedbody == 1) {
                                position = i;
                                break;
                            }
                        }
                    }
                    srcList.add(position, buildItem);
                }
                list.addAll(srcList);
                list.addAll(getBodyList());
                list.addAll(getFooterList());
            }

            data.ItemList.clear();
            data.ItemList.addAll(list);
            // This one assignment stores the renames for both header and footer edits.
            data.headerChangeArray = fieldSelectView.getChangeList();
        }

        return data;
    }

    /**
     * "empty" maps to a blank caption. The list is scanned from the end so the latest rename of a
     * field wins, and null means no rename.
     */
    private String getChangedCaption(String field) {
        if (TextUtils.equals(field, "empty")) return "";
        ArrayList<FieldCaption> changeList = fieldSelectView.getChangeList();
        if (changeList == null) return null;

        for (int i = changeList.size() - 1; i >= 0; i--) {
            FieldCaption bean = changeList.get(i);
            if (bean.field.equals(field)) {
                return bean.title;
            }
        }
        return null;
    }

    /**
     * Joins the selected field names with commas and drops the trailing comma. Example: a, b gives
     * "a,b,", which becomes "a,b".
     */
    private String getField() {

        StringBuilder field = new StringBuilder();
        List<Column> list = fieldSelectView.getSelectedFields();

        for (Column bean : list) {
            field.append(bean.field).append(",");
        }
        // A single empty field name yields "," of length 1, which returns "", so buildItem and
        // buildModel treat it as no selection.
        return field.length() > 1 ? field.substring(0, field.length() - 1) : "";
    }

    /**
     * Needs a non-null sku provider. An unknown key keeps "无横排", while a found key gets its
     * caption plus a grouped or merged suffix.
     */
    private String getPivotSkuCaption() {

        String caption = "无横排";
        List<SkuSet> skuSet = billPrintProvider.getSkuProvider().getSkuSet();

        for (SkuSet set : skuSet) {
            if (TextUtils.equals(set.getSkukey(), pivotSkuKey)) {

                caption = set.getCaption() + (TextUtils.equals("grouppivot", skuDisplay) ? "分组横排" :
                        "合并横排");
                break;
            }
        }
        return caption;
    }

    /**
     * Builds "打印" + caption + "全部规格". An unknown key leaves out the caption.
     */
    private String getSkuCaption(String skuKey) {
        String caption = "打印";
        List<SkuSet> skuSet = billPrintProvider.getSkuProvider().getSkuSet();
        for (SkuSet set : skuSet) {
            if (TextUtils.equals(set.getSkukey(), skuKey)) {
                caption += set.getCaption();
                break;
            }
        }
        return caption + "全部规格";
    }

    /**
     * Index 0 is always the "无横排" placeholder, which onItemSelected and the print-all row rely on.
     */
    private List<SkuSet> getSkuSet() {
        List<SkuSet> list = new ArrayList<>(6);
        list.add(new SkuSet("无横排"));
        List<SkuSet> skuSet = billPrintProvider.getSkuProvider().getSkuSet();
        // With no sku sets, only the placeholder is offered.
        if (skuSet.size() == 0) return list;

        for (SkuSet set : skuSet) {
            set.setCaption(set.getCaption() + "横排");
        }

        // The last set is moved after the placeholder when its key is "sku2", and stays last
        // otherwise. Example: [sku1, sku2] becomes [无横排, sku2, sku1].
        SkuSet skuSet1 = skuSet.remove(skuSet.size() - 1);
        if (TextUtils.equals(skuSet1.getSkukey(), "sku2")) {
            list.add(skuSet1);
            list.addAll(skuSet);
        } else {
            list.addAll(skuSet);
            list.add(skuSet1);
        }

        return list;
    }

    /**
     * Lookup order is the intent weights, then the provider defaults, then 4 for "grouppivot",
     * then 1. Example: "grouppivot" absent from both maps gives 4.
     */
    private float getWeight(String field) {
        if (weightMap != null && weightMap.containsKey(field)) {
            return weightMap.get(field);
        }

        if (weightMapDefault != null && weightMapDefault.containsKey(field)) {
            // Defaults are stored as Double, so they are converted to float through their string
            // form.
            return Float.parseFloat(String.valueOf(weightMapDefault.get(field)));
        }
        if ("grouppivot".equals(field)) {
            return 4;
        }
        return 1f;
    }

    /**
     * Copies selectFields into a new list, so the returned Headers does not share it.
     */
    private Headers parseNormalHeaders() {
        Headers headers = new Headers();
        headers.cutOff = switch1.isChecked();
        headers.doubleHW = switch2.isChecked();
        headers.boldText = switch3.isChecked();
        headers.useGrid = switch4.isChecked();
        headers.linkBody = switch5.isChecked();
        ArrayList<Column> columns = new ArrayList<>();

        columns.addAll(selectFields);
        headers.headerList = columns;
        return headers;
    }

    @Override
    public void saveModel() {
        super.saveModel();
        save();
    }

    /**
     * saveChangeData runs first so getChangeList below returns the committed renames.
     */
    private void save() {
        fieldSelectView.saveChangeData();
        selectFields = fieldSelectView.getSelectedFields();
        // With no selected field, the screen closes without setting a result here.
        if (selectFields.size() == 0) {
            finish();
            return;
        }

        Intent intent = new Intent();
        if (type == 2) {
            // Body mode also returns the weights and the print-all switch state.
            intent.putExtra("data", buildBodys());
            intent.putExtra("weight", fieldWeightView.getWeightData());
            intent.putExtra("printAllSku", ((BlueCheckSwitchButton) lltAll.getChildAt(1)).isChecked());
        } else {
            intent.putExtra("data", parseNormalHeaders());
        }
        intent.putExtra("change", fieldSelectView.getChangeList());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void processLogic() {
        super.processLogic();

        // Defaults are loaded here because getWeight may run once the selector starts reporting
        // adds.
        weightMapDefault = billPrintProvider.getWeightMap();

        // A new row arrives without columns, so the selector gets an empty selection rather than
        // null.
        if (selectFields == null) {
            selectFields = new ArrayList<>();
        }
        // Setup is posted 50 ms later. The existing fields and renames are set before setData, and
        // the weight view is attached last, before loading is cleared.
        fieldSelectView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fieldSelectView.setExistFields(getIntent().getStringArrayListExtra("existfields"));
                fieldSelectView.setChangeList(changeList);
                fieldSelectView.setData(fieldDatas, selectFields, pivotSkuKey, skuDisplay);
                fieldSelectView.setWeightView(fieldWeightView);
                setLoading(false);
            }
        }, 50);
    }

    @Override
    protected void setListener() {
        super.setListener();
        sbSave.setOnClickListener(this);
        tvGiveup.setOnClickListener(this);
        lltPivot.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        switch1.setOnCheckedChangeListener(this);
        switch2.setOnCheckedChangeListener(this);
        switch3.setOnCheckedChangeListener(this);
        switch4.setOnCheckedChangeListener(this);
        switch5.setOnCheckedChangeListener(this);

        // Only body mode mirrors selector changes into the weight view.
        if (type != 2) return;
        fieldSelectView.setSelectListener(new FieldSelectView.OnSelectListener() {
            @Override
            public void onAdd(FieldData data) {
                // A renamed caption replaces the field's caption before it gets a weight row, and
                // an empty or missing rename keeps the original.
                if (data == null) return;
                String caption = getChangedCaption(data.field);
                if (!TextUtils.isEmpty(caption)) {
                    data.caption = caption;
                }
                fieldWeightView.addViewData(data, getWeight(data.field));
            }

            @Override
            public void onAdd(FieldData data, int position) {
                if (data == null) return;
                String field = data.field;
                String caption = getChangedCaption(field);
                if (!TextUtils.isEmpty(caption)) {
                    data.caption = caption;
                }
                // The positional variant inserts the weight row at the selector's index.
                fieldWeightView.addViewData(data, getWeight(field), position);
            }

            @Override
            public void onRemove(FieldData data) {
                if (data == null) return;
                fieldWeightView.removeViewData(data);
            }
        });

        // Picking a field in the weight view opens or closes that field in the selector.
        fieldWeightView.setPickListener(new FieldWeightView.OnFieldPickListener() {
            @Override
            public void onPick(boolean isOpen, String field) {
                fieldSelectView.openView(isOpen, field);
            }
        });

    }
}
