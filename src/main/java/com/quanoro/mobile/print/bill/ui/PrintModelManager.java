/*
 * Drives the receipt-template editor screen: it loads a saved template or starts an empty
 * PrintModelData, turns its ItemList into FieldView rows in the header and footer containers plus
 * one body view, and rebuilds the ItemList from those views whenever the template is previewed,
 * handed to a sub-screen or saved. Each add button opens a sub-activity that is given the current
 * template as JSON, and onActivityResult inserts, moves or updates a FieldView from the returned
 * extras. currentFieldView is the shared state that chooses the path: onClick clears it so a
 * result adds a new row, and the pick listener sets it so a result edits or deletes that row. In
 * both containers the last child is a fixed trailing view, so the loops and inserts stop one short
 * of getChildCount().
 */
package com.quanoro.mobile.print.bill.ui;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.bean.Headers;
import com.quanoro.mobile.print.bill.bean.RowData;
import com.quanoro.mobile.print.bill.ui.bean.FieldCaption;
import com.quanoro.mobile.print.bill.ui.bean.FieldData;
import com.quanoro.mobile.print.bill.ui.bean.ModelItem;
import com.quanoro.mobile.print.bill.ui.bean.PagerBean;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.bill.ui.graphic.GraphicBean;
import com.quanoro.mobile.print.bill.ui.graphic.GraphicData;
import com.quanoro.mobile.print.bill.ui.graphic.GraphicManager;
import com.quanoro.mobile.print.bill.ui.view.FieldView;
import com.quanoro.mobile.print.bill.ui.view.ModelBodyView;
import com.quanoro.mobile.print.provider.BillDataCallback;
import com.quanoro.mobile.print.provider.BillModelProvider;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.utils.PrinterFactory;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.box.plugin.printing.R;

/**
 * 小票模板的处理逻辑
 * 有两种逻辑 分别是模板添加 与 模板编辑
 */
public class PrintModelManager extends UIWithFloatWindow {

    /**
     * Extra key for the JSON from getModelData; the other screens are sent the same literal
     * "modelData".
     */
    public static final String MODEL_INDEX_KEY = "modelIndex";
    public static final String MODEL_DATA_KEY = "modelData";

    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult, each
     * choosing how the returned extras become a row. RESULT_CODE_DELETE is a result code, not a
     * request code: a sub-screen that returns it removes currentFieldView.
     */
    public static final int REQUEST_CODE_SETTING = 0x001;
    public static final int REQUEST_CODE_BODY = 0x005;
    public static final int REQUEST_CODE_HEADER = 0x003;
    public static final int REQUEST_CODE_HEADER_REMARKS = 0x004;
    public static final int REQUEST_CODE_FOOTER = 0x007;
    public static final int REQUEST_CODE_FOOTER_REMARKS = 0x008;
    public static final int REQUEST_CODE_HEADER_GRAPHIC = 0x52;
    public static final int REQUEST_CODE_FOOTER_GRAPHIC = 0x53;
    public static final int RESULT_CODE_DELETE = 0x80;

    private TextView tvPage;                // 页面设置
    private EditText tvTitle;               // 标题
    private TextView tvAddBody;             // 选明细字段
    private TextView tvAddHeader;           // 选单头字段
    private TextView tvAddFooter;           // 选单尾字段
    private ModelBodyView bodyView;         // 小票明细字段显示
    private TextView tvRemarkHeader;        // 单头备注
    private TextView tvRemarkFooter;        // 单尾备注
    private TextView tvGraphicHeader;       // 单头图文
    private TextView tvGraphicFooter;       // 单尾图文
    /**
     * Both containers keep one fixed view as their last child, and FieldView rows are inserted
     * before it.
     */
    private LinearLayout lltHeader;         // 单头选中字段的容器
    private LinearLayout lltFooter;         // 单尾选中字段的容器
    private TextView sbSave;                // 保存
    private TextView tvReset;               // 重新编辑
    private TextView tvGiveup;              // 放弃

    private PrintData printData;            // 进入需要的数据
    private PagerBean pagerBean;            // 页面设置信息
    /**
     * When true, the template loaded by modelId is saved under id 0, so saving creates a new
     * template instead of overwriting the source.
     */
    private boolean copy = false;           // 是否是复制出来的,copy的需要增加逻辑
    private BillModelProvider billModelProvider;
    /**
     * Set by pickListener and cleared by onClick. onActivityResult edits this view when it is
     * non-null and creates a new row when it is null.
     */
    private FieldView currentFieldView;     // 当前点击的Item

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        // Label for the base class's floating window, whose clicks arrive in onFloatClick.
        floatTitle = "预览";
        setContentView(R.layout.mp_activity_print_mode_manager);
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();

        // These ids resolve against the layout set in loadViewLayout.
        tvPage = findViewById(R.id.model_update_page);
        tvTitle = findViewById(R.id.model_update_title);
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
        tvGiveup = findViewById(R.id.give_up);
    }

    @Override
    protected void initData() {
        super.initData();
        // The cast requires the global print provider to be a BillPrintProvider; any other
        // provider throws here.
        billModelProvider = ((BillPrintProvider) MPPrintManager.getPrintManager().getPrintProvider()).getModelProvider();
        // printData holds the model id and the available field list. processLogic and the caption
        // lookups read it without null checks.
        printData = getIntent().getParcelableExtra("data");
        int modelId = printData.modelId;
        copy = getIntent().getBooleanExtra("copy", false);
        // A new template (id 0) or a copy gets the add title, and anything else gets the edit
        // title. The right-hand button is labelled save.
        setTopBar(modelId == 0 || copy ? "模板添加" : "模板编辑", "保存");
    }

    @Override
    protected void processLogic() {
        // Only an existing template, including the source of a copy, starts the float-window logic
        // and loads its data from the provider. A new template starts from an empty PrintModelData
        // and is rendered at once.
        if (printData.modelId != 0) {
            // 如果新增模板，就不需要处理悬浮窗的逻辑
            super.processLogic();
            // 进入请求数据
            getData();
        } else {
            modelData = new PrintModelData();
            setModelData();
        }
    }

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
        tvGiveup.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        sbSave.setOnClickListener(this);
    }

    @Override
    protected void onFloatClick() {
        // No preview is possible until a template has been loaded or created.
        if (modelData == null) return;

        // Refreshes modelData from the views without the store-only graphic marking, so the
        // preview shows the current unsaved edits.
        buildModelData(false);
        goPreview();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK carries row data. Any other result code except RESULT_CODE_DELETE is
        // ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Header graphic rows use type 5 (footer graphics use 6) and line type 5. The
                // image path goes in field, and the bean is kept so buildModelData can serialize
                // it.
                case REQUEST_CODE_HEADER_GRAPHIC: {
                    GraphicBean graphicBean = data.getParcelableExtra("data");
                    String paramsString = data.getStringExtra("path");
                    Column column = new Column();
                    column.type = 5;
                    column.lineType = 5;
                    column.field = paramsString;
                    column.graphicBean = graphicBean;

                    // A new row goes after the last view that is not a Headers row, or that is an
                    // unlinked Headers row, scanning backward from the row before the trailing
                    // child. For example, children [A unlinked, B linked, trailing] give index 1,
                    // between A and B. If every row is a linked Headers row, index stays 0.
                    FieldView fieldView = currentFieldView;
                    if (fieldView == null) {
                        fieldView = new FieldView(this);
                        fieldView.setPickListener(pickListener);
                        int index = 0;
                        for (int i = lltHeader.getChildCount() - 2; i >= 0; i--) {
                            Object obj = lltHeader.getChildAt(i).getTag();
                            if (obj == null || !(obj instanceof Headers)) {
                                index = i + 1;
                                break;
                            } else {
                                Headers headers = (Headers) obj;
                                if (!headers.linkBody) {
                                    index = i + 1;
                                    break;
                                }
                            }
                        }
                        lltHeader.addView(fieldView, index);
                    }

                    fieldView.setData(5, column);
                    break;
                }
                case REQUEST_CODE_FOOTER_GRAPHIC: {
                    GraphicBean graphicBean = data.getParcelableExtra("data");
                    String paramsString = data.getStringExtra("path");
                    Column column = new Column();
                    column.type = 6;
                    column.lineType = 5;
                    column.field = paramsString;
                    column.graphicBean = graphicBean;

                    // Footer graphics are appended just before the trailing child, with no
                    // grouping by link-to-body.
                    FieldView fieldView = currentFieldView;
                    if (fieldView == null) {
                        fieldView = new FieldView(this);
                        fieldView.setPickListener(pickListener);
                        lltFooter.addView(fieldView, lltFooter.getChildCount() - 1);
                    }

                    fieldView.setData(6, column);
                    break;
                }
                case REQUEST_CODE_SETTING: {
                    // The returned page settings replace pagerBean, and builderPagerInfo both
                    // redraws the label and copies the settings into modelData.
                    pagerBean = data.getParcelableExtra("pager");
                    builderPagerInfo();
                    break;
                }
                case REQUEST_CODE_BODY: {
                    // The change list is taken even if no body comes back. A null or empty column
                    // list leaves the body view as it was.
                    modelData.bodyChangeArray = data.getParcelableArrayListExtra("change");
                    Bodys bodys = data.getParcelableExtra("data");
                    if (bodys == null) break;
                    ArrayList<Column> bodysList = bodys.columns;
                    if (bodysList == null || bodysList.size() <= 0) break;
                    tvAddBody.setVisibility(View.GONE);
                    bodyView.setVisibility(View.VISIBLE);
                    // Column weights come back as a serializable map. The Bodys object is stored
                    // as the view tag so buildModelData can read it back later.
                    HashMap<String, Float> weightMap = (HashMap<String, Float>) data.getSerializableExtra("weight");
                    bodyView.setData(weightMap, modelData.bodyChangeArray, bodys);
                    bodyView.setTag(bodys);
                    // printAllSku defaults to true when the extra is missing.
                    modelData.printAllSku = data.getBooleanExtra("printAllSku", true);
                    bodyView.setPrintAllSku(modelData.printAllSku);
                    break;
                }
                case REQUEST_CODE_HEADER: {
                    Headers header = data.getParcelableExtra("data");
                    // Header field rows keep unlinked rows above the rows linked to the body, and
                    // they share headerChangeArray as their caption change table.
                    modelData.headerChangeArray = data.getParcelableArrayListExtra("change");

                    // A new linked row goes last, just before the trailing child. A new unlinked
                    // row goes after the last unlinked RowData row or any non-RowData view, or at
                    // index 0 if every existing row is linked.
                    FieldView fieldView = currentFieldView;
                    if (fieldView == null) {
                        fieldView = new FieldView(this);
                        fieldView.setPickListener(pickListener);
                        int index = lltHeader.getChildCount() - 1;
                        if (!header.linkBody) {
                            index = 0;
                            for (int i = lltHeader.getChildCount() - 2; i >= 0; i--) {
                                Object obj = lltHeader.getChildAt(i).getTag();
                                if (obj == null || !(obj instanceof RowData)) {
                                    index = i + 1;
                                    break;
                                } else {
                                    RowData headers = (RowData) obj;
                                    if (!headers.linkBody) {
                                        index = i + 1;
                                        break;
                                    }
                                }
                            }
                        }
                        lltHeader.addView(fieldView, index);
                        fieldView.setChangeList(modelData.headerChangeArray);
                    } else {
                        currentFieldView.setChangeList(modelData.headerChangeArray);
                        if (header.linkBody) {
                            lltHeader.removeView(currentFieldView);
                            int index = lltHeader.getChildCount() - 1;
                            lltHeader.addView(currentFieldView, index);
                        } else {
                            // The previous link flag comes from the row's current tag, read before
                            // the setData call below.
                            Headers headers = (Headers) currentFieldView.getTag();
                            if (headers.linkBody) {

                                lltHeader.removeView(currentFieldView);

                                int index = lltHeader.getChildCount() - 1;
                                // For children [A unlinked, B linked, trailing] after the removal,
                                // the loop stops at B and inserts at index 1.
                                for (int i = 0, count = lltHeader.getChildCount() - 1; i < count; i++) {
                                    Object obj = lltHeader.getChildAt(i).getTag();
                                    if (obj != null && obj instanceof RowData) {
                                        RowData rowData = (RowData) obj;
                                        if (rowData.linkBody) {
                                            index = i;
                                            break;
                                        }
                                    }
                                }

                                lltHeader.addView(currentFieldView, index);
                            }
                        }
                    }

                    // On the edit path fieldView is the same object as currentFieldView, so this
                    // call updates either the new row or the moved one.
                    fieldView.setData(1, header, null);
                    break;
                }
                case REQUEST_CODE_HEADER_REMARKS: {

                    // Header remarks (source 4) follow the same grouping as header field rows.
                    Column column = data.getParcelableExtra("data");
                    FieldView fieldView = currentFieldView;
                    if (fieldView == null) {
                        fieldView = new FieldView(this);
                        fieldView.setPickListener(pickListener);
                        int index = lltHeader.getChildCount() - 1;
                        // The assignment at the end of the loop body resets index to 0 after each
                        // linked row, so if every row is linked the remark goes first. With no
                        // rows, the default childCount-1 is also 0.
                        if (!column.linkBody) {
                            for (int i = lltHeader.getChildCount() - 2; i >= 0; i--) {
                                Object obj = lltHeader.getChildAt(i).getTag();
                                if (obj == null || !(obj instanceof RowData)) {
                                    index = i + 1;
                                    break;
                                } else {
                                    RowData headers = (RowData) obj;
                                    if (!headers.linkBody) {
                                        index = i + 1;
                                        break;
                                    }
                                }
                                // 全部都关联明细时插到最前面
                                index = 0;
                            }
                        }
                        lltHeader.addView(fieldView, index);
                        fieldView.setData(4, column);
                    } else {
                        if (column.linkBody) {
                            lltHeader.removeView(currentFieldView);

                            int index = lltHeader.getChildCount() - 1;
                            lltHeader.addView(currentFieldView, index);
                        } else {
                            // A remark moved back from linked is inserted before the first linked
                            // row, or at index 0 when none is linked. Header field rows go to the
                            // end in that case instead.
                            Column c = (Column) fieldView.getTag();
                            if (c.linkBody) {
                                lltHeader.removeView(currentFieldView);
                                int index = 0;
                                for (int i = 0, count = lltHeader.getChildCount() - 1; i < count; i++) {
                                    Object obj = lltHeader.getChildAt(i).getTag();
                                    if (obj != null && obj instanceof RowData) {
                                        RowData rowData = (RowData) obj;
                                        if (rowData.linkBody) {
                                            index = i;
                                            break;
                                        }
                                    }
                                }

                                lltHeader.addView(currentFieldView, index);
                            }
                        }

                        fieldView.setData(4, column);
                    }

                    break;
                }
                case REQUEST_CODE_FOOTER: {
                    // Footer rows use the opposite grouping: rows linked to the body sit at the
                    // top, and unlinked rows are appended before the trailing child. Footer
                    // captions share headerChangeArray with the header.
                    Headers header = data.getParcelableExtra("data");
                    modelData.headerChangeArray = data.getParcelableArrayListExtra("change");

                    FieldView fieldView = currentFieldView;
                    if (fieldView == null) {
                        fieldView = new FieldView(this);
                        fieldView.setPickListener(pickListener);
                        int index = header.linkBody ? 0 : lltFooter.getChildCount() - 1;
                        lltFooter.addView(fieldView, index);
                        fieldView.setChangeList(modelData.headerChangeArray);
                    } else {
                        // Edit path: a row that is now linked moves to index 0. A row switched
                        // from linked to unlinked moves right after the last linked row, found by
                        // scanning backward, or to index 0 if no linked row remains.
                        if (!header.linkBody) {
                            Headers headers = (Headers) currentFieldView.getTag();
                            if (headers.linkBody) {

                                lltFooter.removeView(currentFieldView);

                                int index = 0;
                                for (int i = lltFooter.getChildCount() - 2; i >= 0; i--) {
                                    Object obj = lltFooter.getChildAt(i).getTag();
                                    if (obj != null && obj instanceof RowData) {
                                        RowData rowData = (RowData) obj;
                                        if (rowData.linkBody) {
                                            index = i + 1;
                                            break;
                                        }
                                    }
                                }

                                lltFooter.addView(currentFieldView, index);
                            }
                        } else {

                            lltFooter.removeView(currentFieldView);

                            int index = 0;
                            lltFooter.addView(currentFieldView, index);
                        }

                        currentFieldView.setChangeList(modelData.headerChangeArray);
                    }

                    fieldView.setData(3, header, null);
                    break;
                }
                case REQUEST_CODE_FOOTER_REMARKS: {

                    // Footer remarks use source 0 and the same top-linked grouping as footer field
                    // rows.
                    Column column = data.getParcelableExtra("data");
                    FieldView fieldView = currentFieldView;

                    if (fieldView == null) {
                        fieldView = new FieldView(this);
                        fieldView.setPickListener(pickListener);
                        int index = column.linkBody ? 0 : lltFooter.getChildCount() - 1;
                        lltFooter.addView(fieldView, index);
                        fieldView.setChangeList(modelData.headerChangeArray);
                        fieldView.setData(0, column);
                    } else {

                        if (column.linkBody) {
                            lltFooter.removeView(currentFieldView);

                            int index = 0;
                            lltFooter.addView(currentFieldView, index);
                        } else {
                            Column c = (Column) fieldView.getTag();
                            if (c.linkBody) {

                                lltFooter.removeView(currentFieldView);

                                int index = 0;
                                for (int i = lltFooter.getChildCount() - 2; i >= 0; i--) {
                                    Object obj = lltFooter.getChildAt(i).getTag();
                                    if (obj != null && obj instanceof RowData) {
                                        RowData rowData = (RowData) obj;
                                        if (rowData.linkBody) {
                                            index = i + 1;
                                            break;
                                        }
                                    }
                                }

                                lltFooter.addView(currentFieldView, index);
                            }
                        }

                        fieldView.setData(0, column);
                    }

                    break;
                }
            }
        } else if (resultCode == RESULT_CODE_DELETE) {
            if (currentFieldView != null) {
                // The row is removed from whichever container holds it. indexOfChild returns -1
                // when the row is not in the header, so the footer is assumed.
                LinearLayout rootView = lltHeader.indexOfChild(currentFieldView) != -1
                                        ? lltHeader : lltFooter;
                rootView.removeView(currentFieldView);
                // Clearing the reference keeps a later result from touching the removed view.
                currentFieldView = null;
            }
        }

    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
        // 清空选中项
        currentFieldView = null;

        // Buttons do nothing until a template has been loaded or created.
        if (modelData == null) return;
        Intent intent;

        int requestCode = 0;

        if (id == R.id.model_update_page) {
            intent = new Intent(this, PrintPageSetting.class);
            intent.putExtra("pager", pagerBean);
            intent.putExtra(MODEL_DATA_KEY, getModelData());
            requestCode = REQUEST_CODE_SETTING;
        } else if (id == R.id.print_update_add_body) {
            intent = new Intent(this, PrintModelField.class);
            // The body picker gets the type-2 fields, with captions already replaced from the
            // change table by getField.
            intent.putExtra("field", getField(2));
            intent.putExtra("type", 2);
            intent.putParcelableArrayListExtra("change", modelData.bodyChangeArray);
            intent.putExtra("modelData", getModelData());
            requestCode = REQUEST_CODE_BODY;

        } else if (id == R.id.print_update_add_footer) {
            intent = new Intent(this, PrintModelField.class);
            intent.putExtra("field", getField(1));
            intent.putExtra("type", 3);
            // existfields lists the fields already used by footer rows. Header and footer both
            // pick from the type-1 field list, and only the type extra tells them apart.
            intent.putExtra("existfields", getExistField(null, 3));
            intent.putParcelableArrayListExtra("change", modelData.headerChangeArray);
            intent.putExtra("modelData", getModelData());
            requestCode = REQUEST_CODE_FOOTER;

        } else if (id == R.id.print_update_add_header) {
            intent = new Intent(this, PrintModelField.class);
            intent.putExtra("field", getField(1));
            intent.putExtra("type", 1);
            intent.putExtra("existfields", getExistField(null, 1));
            intent.putParcelableArrayListExtra("change", modelData.headerChangeArray);
            intent.putExtra("modelData", getModelData());
            // The header branch starts its activity itself and returns, with the same effect as
            // the shared call at the end.
            startActivityForResult(intent, REQUEST_CODE_HEADER);
            return;
        } else if (id == R.id.print_update_add_header_remark) {
            intent = new Intent(this, PrintModelRemarks.class);
            intent.putExtra("source", 4);
            intent.putExtra("modelData", getModelData());
            requestCode = REQUEST_CODE_HEADER_REMARKS;

        } else if (id == R.id.print_update_add_footer_remark) {
            intent = new Intent(this, PrintModelRemarks.class);
            intent.putExtra("source", 0);
            intent.putExtra("modelData", getModelData());
            requestCode = REQUEST_CODE_FOOTER_REMARKS;

        } else if (id == R.id.print_update_add_header_tw) {
            intent = new Intent(this, GraphicManager.class);
            intent.putExtra("modelData", getModelData());
            requestCode = REQUEST_CODE_HEADER_GRAPHIC;

        } else if (id == R.id.print_update_add_footer_tw) {
            intent = new Intent(this, GraphicManager.class);
            intent.putExtra("modelData", getModelData());
            requestCode = REQUEST_CODE_FOOTER_GRAPHIC;

        } else if (id == R.id.give_up) {
            finish();
            return;
        } else if (id == R.id.reset) {
            // reset is defined on PrintModelData, and the views are then rebuilt from whatever it
            // leaves.
            modelData.reset();
            setModelData();
            return;
        } else if (id == R.id.tv_right || id == R.id.save) {
            saveModelData();
            return;
        } else {
            // Unknown ids do nothing, so only branches that set intent reach
            // startActivityForResult.
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    private void saveModelData() {
        // Page settings are mandatory: without pagerBean the save is refused with a toast.
        if (pagerBean == null) {
            showToast("请先设置页面信息");
            return;
        }
        setLoading(true);
        // tostore=true also sets bitmaptype 5 on the image data of graphic items before they are
        // serialized.
        buildModelData(true);
        // A copy is saved under id 0 so the provider treats it as new. Otherwise the loaded id is
        // reused.
        billModelProvider.saveModel(copy ? 0 : printData.modelId, modelData, new BillDataCallback() {

            @Override
            public void onFinish() {
                super.onFinish();
                setLoading(false);
            }

            @Override
            public void onSuccess(int orderId) {
                super.onSuccess();
                Intent intent = new Intent();
                // When the callback reports 0, the existing modelId is returned instead. For
                // example, editing model 12 with orderId 0 returns 12 to the caller.
                intent.putExtra("modelid",
                        orderId == 0 ? printData.modelId : orderId);
                setResult(RESULT_OK, intent);
                setLoading(false);
                showToast("模板保存成功");
                PrintModelManager.this.finish();
            }
        });
    }

    /**
     * Serializes the freshly rebuilt modelData with Gson. Each sub-screen receives this JSON, so
     * it sees the on-screen state including unsaved edits.
     */
    public String getModelData() {
        buildModelData(false);
        return new Gson().toJson(modelData);
    }

    /**
     * Rebuilds modelData.ItemList from scratch in screen order: header rows, then footer rows,
     * then the single body item, so a saved template reloads in the same order. Rows are told
     * apart by their view tag. Headers tags become Source 1 or 3 items whose Fields come from the
     * view, and Column tags keep their own type as Source.
     */
    public void buildModelData(boolean tostore) {

        // The title is always taken from the edit box, so an empty box stores an empty title.
        modelData.Title = tvTitle.getText().toString();

        if (modelData.ItemList == null) {
            modelData.ItemList = new ArrayList<>();
        } else {
            // Clearing in place keeps the list object that modelData already holds.
            modelData.ItemList.clear();
        }
        List<ModelItem> itemList = modelData.ItemList;

        for (int i = 0; i < lltHeader.getChildCount() - 1; i++) {

            View view = lltHeader.getChildAt(i);
            if (!(view instanceof FieldView)) continue;

            FieldView fieldView = (FieldView) view;

            Object obj = fieldView.getTag();

            if (obj instanceof Headers) {
                Headers headers = (Headers) fieldView.getTag();
                ModelItem item = new ModelItem();
                item.Source = 1;
                // Boolean flags are stored as 1 or 0, and setModelData reverses this with == 1.
                item.Truncate = (headers.cutOff ? 0x01 : 0);
                item.DoubleHW = headers.doubleHW ? 0x01 : 0;
                item.grid = headers.useGrid ? 0x01 : 0;
                item.bold = headers.boldText ? 1 : 0;
                item.linkedbody = (headers.linkBody ? 0x01 : 0);
                item.Fields = fieldView.getFields();

                itemList.add(item);

            } else if (obj instanceof Column) {

                Column column = (Column) obj;
                ModelItem item = new ModelItem();

                int type = item.Source = column.type;
                item.LineType = column.lineType;
                item.Fields = column.field;
                item.Align = column.align;
                item.linkedbody = column.linkBody ? 0x01 : 0;
                item.grid = column.useGrid ? 0x01 : 0;
                item.DoubleHW = column.doubleHW ? 0x01 : 0;
                item.bold = column.boldText ? 0x01 : 0;

                // In the header loop only type 5 columns carry a graphic bean. It is stored as
                // JSON in Text, which getSelectedFields parses back.
                if (type == 5) {

                    GraphicBean graphicBean = column.graphicBean;
                    if (graphicBean != null) {

                        // The marking happens only when storing, and it changes the beans held by
                        // the views, so later previews also see the marked data.
                        if (tostore) {
                            for (GraphicData d : column.graphicBean.graphicData) {
                                d.bitmaptype = 0x05;
                            }
                        }
                        item.Text = new Gson().toJson(column.graphicBean);
                    }
                }
                itemList.add(item);
            }
        }

        // The footer pass mirrors the header pass, with Source 3 for field rows and type 6 for
        // graphics.
        for (int l = 0; l < lltFooter.getChildCount() - 1; l++) {

            View view = lltFooter.getChildAt(l);
            if (!(view instanceof FieldView)) continue;

            FieldView fieldView = (FieldView) view;

            Object obj = fieldView.getTag();

            if (obj instanceof Headers) {
                Headers headers = (Headers) obj;
                ModelItem item = new ModelItem();
                item.Source = 3;
                item.Truncate = headers.cutOff ? 0x01 : 0;
                item.DoubleHW = headers.doubleHW ? 0x01 : 0;
                item.grid = headers.useGrid ? 0x01 : 0;
                item.bold = headers.boldText ? 1 : 0;
                item.linkedbody = headers.linkBody ? 0x01 : 0;
                item.Fields = fieldView.getFields();
                itemList.add(item);

            } else if (obj instanceof Column) {

                Column column = (Column) obj;
                ModelItem item = new ModelItem();

                int type = item.Source = column.type;
                item.LineType = column.lineType;
                item.Fields = column.field;
                item.Align = column.align;
                item.linkedbody = column.linkBody ? 0x01 : 0;
                item.grid = column.useGrid ? 0x01 : 0;
                item.DoubleHW = column.doubleHW ? 0x01 : 0;
                item.bold = column.boldText ? 0x01 : 0;

                if (type == 6) {

                    GraphicBean graphicBean = column.graphicBean;

                    if (graphicBean != null) {

                        if (tostore) {
                            for (GraphicData d : column.graphicBean.graphicData) {
                                d.bitmaptype = 0x05;
                            }
                        }

                        item.Text = new Gson().toJson(column.graphicBean);
                    }
                }
                itemList.add(item);
            }
        }

        // The body item is written only while the body view is visible and holds a Bodys tag. Its
        // Fields and weights come from the view, and the other settings come from that Bodys.
        if (bodyView.getVisibility() == View.VISIBLE) {
            Bodys bodys = (Bodys) bodyView.getTag();
            if (bodys != null) {
                ModelItem item = new ModelItem();
                item.Source = 2;
                item.skudisplay = bodys.skuDisplay;
                item.skupivot = bodys.skuString;
                item.attrs = bodys.attrString;
                item.autoweight = bodys.autoWeight ? 1 : 0;
                item.breakdown = bodys.skuGap ? 1 : 0;
                item.Truncate = bodys.cutOff ? 1 : 0;
                item.grid = bodys.useGrid ? 1 : 0;
                item.pivotskukey = bodys.pivotSkuKey;
                item.Fields = bodyView.getField();
                item.WeightDict = bodyView.getWeightMap();
                itemList.add(item);
            }
        }
    }

    /**
     * 从服务获取数据
     */
    private void getData() {

        // The loaded model replaces modelData and the views are rebuilt from it. The loading
        // indicator is switched off in the model-bearing onFinish.
        billModelProvider.getModel(printData.modelId, new BillDataCallback() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFinish(PrintModelData modelData) {
                super.onFinish(modelData);
                setLoading(false);
                PrintModelManager.this.modelData = modelData;
                setModelData();
            }
        });

    }

    private void setModelData() {
        //首先构类pagerBean
        buildPagerBean();
        builderPagerInfo();

        // The page label is drawn even when there is no model, showing only its prefix.
        if (modelData == null) return;
        // 标题设置
        if (!TextUtils.isEmpty(modelData.Title)) {
            tvTitle.setText(modelData.Title);
            tvTitle.setSelection(modelData.Title.length());
        }

        // 模板数据处理
        ArrayList<ModelItem> itemList = modelData.ItemList;

        // With no items, every row except the trailing child is removed and the body section
        // reverts to its add button. Rows are not cleared in the non-empty case, so new rows are
        // appended to whatever the containers already hold.
        if (itemList == null || itemList.size() <= 0) {
            for (; lltHeader.getChildCount() > 1; )
                lltHeader.removeViewAt(lltHeader.getChildCount() - 2);
            for (; lltFooter.getChildCount() > 1; )
                lltFooter.removeViewAt(lltFooter.getChildCount() - 2);
            bodyView.setVisibility(View.GONE);
            tvAddBody.setVisibility(View.VISIBLE);
            return;
        }


        List<ModelItem> items = new ArrayList<>();              // 选中的字段实体的集合
        // getSelectedFields fills items in step with the returned list, so items.get(i) is the
        // ModelItem behind headers.get(i).
        List<ArrayList<Column>> headers = getSelectedFields(1, items);      // 获取单头的字段字符串，字段实体的集合，之后需要这个展示view
        for (int i = 0; i < headers.size(); i++) {
            final ModelItem item = items.get(i);            // 单个的字段实体
            Headers headerObj = new Headers();
            headerObj.doubleHW = item.DoubleHW == 1;
            headerObj.cutOff = item.Truncate == 1;
            headerObj.useGrid = item.grid == 1;
            headerObj.linkBody = item.linkedbody == 1;
            headerObj.boldText = item.bold == 1;
            headerObj.headerList = headers.get(i);
            FieldView fieldView = new FieldView(this);
            fieldView.setPickListener(pickListener);
            lltHeader.addView(fieldView, lltHeader.getChildCount() - 1);
            fieldView.setChangeList(modelData.headerChangeArray);
            // Remarks (4) and graphics (5) are single-column rows shown with their own source.
            // Every other header item becomes a Headers row with source 1.
            if (item.Source == 4 || item.Source == 5) {
                fieldView.setData(item.Source, headerObj.headerList.get(0));
            } else {
                fieldView.setData(1, headerObj, null);
            }
        }
        items = new ArrayList<>();
        headers = getSelectedFields(3, items);              // 单尾同理
        for (int i = 0; i < headers.size(); i++) {
            final ModelItem item = items.get(i);
            Headers headerObj = new Headers();
            headerObj.doubleHW = item.DoubleHW == 1;
            headerObj.cutOff = item.Truncate == 1;
            headerObj.useGrid = item.grid == 1;
            headerObj.linkBody = item.linkedbody == 1;
            headerObj.boldText = item.bold == 1;
            headerObj.headerList = headers.get(i);
            FieldView fieldView = new FieldView(this);
            fieldView.setPickListener(pickListener);
            lltFooter.addView(fieldView, lltFooter.getChildCount() - 1);
            fieldView.setChangeList(modelData.headerChangeArray);
            // The footer uses the same scheme, with 0 and 6 as the single-column sources and 3 for
            // field rows.
            if (item.Source == 0 || item.Source == 6) {
                fieldView.setData(item.Source, headerObj.headerList.get(0));
            } else {
                fieldView.setData(3, headerObj, null);
            }
        }

        items = new ArrayList<>();
        ArrayList<Column> bodies = getBodyCaptions(items);                    // 获取明细字段实体的集合
        if (bodies != null && bodies.size() > 0) {
            // items.get(0) is the first body (Source 2) item, and its flags configure the Bodys.
            // The weights come separately from getBodyWeight.
            ModelItem item = items.get(0);
            tvAddBody.setVisibility(View.GONE);
            bodyView.setVisibility(View.VISIBLE);
            Bodys body = new Bodys();
            body.columns = bodies;
            body.useGrid = item.grid == 1;
            body.cutOff = item.Truncate == 1;
            body.skuGap = item.breakdown == 1;
            body.autoWeight = item.autoweight == 1;
            body.skuString = item.skupivot;
            body.attrString = item.attrs;
            body.pivotSkuKey = item.pivotskukey;
            body.skuDisplay = item.skudisplay;
            bodyView.setData(getBodyWeight(), modelData.bodyChangeArray, body);
            bodyView.setPrintAllSku(modelData.printAllSku);
            bodyView.setTag(body);
        }
    }

    //构造pagerbean对象
    private void buildPagerBean() {
        // PagerBean reads its values from modelData. A null model keeps the previous pagerBean.
        if (modelData == null) return;
        PagerBean pagerBean = new PagerBean();
        pagerBean.modelData2PagerBean(modelData);
        this.pagerBean = pagerBean;
    }


    /**
     * 构造页面信息的显示界面
     */
    private void builderPagerInfo() {
        if (pagerBean == null) {
            tvPage.setText(Html.fromHtml("<font color = \"#353535\">页面设置: </font>"));
            return;
        }
        String pagerInfo = "";
        StringBuilder builder = new StringBuilder();
        // Paper type, width, page size (printType 2 only), bold (when thick) and font are joined
        // by commas. For example, printType 1, font 2 and thick false give the thermal-paper
        // label, the width and the Heiti label.
        builder.append(pagerBean.printType == 1 ? "热敏打印纸" : (pagerBean.printType == 2 ? "针式打印纸" : "国标打印纸"));
        builder.append(",");
        builder.append(PrinterFactory.getWidth(pagerBean.width)).append(",");
        if (pagerBean.printType == 2) {
            builder.append(PrinterFactory.getSize(pagerBean.pageSize)).append(",");
        }
        if (pagerBean.thick) {
            builder.append("粗体").append(",");
        }
        builder.append(pagerBean.font == 2 ? "黑体" : (pagerBean.font == 1 ? "宋体" : "默认字体"));
        pagerInfo = builder.toString();
        tvPage.setText(Html
                       .fromHtml("<font color = \"#353535\">页面设置: </font><font <color = \"#3A6C9A\">"
                       + pagerInfo + "<font/>"));
        // The label refresh also acts as the sync point: whatever pagerBean holds is pushed into
        // modelData here.
        pagerBean.pagerBean2ModelData(modelData);
    }

    /**
     * 获取明细字段的标题
     */
    public ArrayList<Column> getBodyCaptions(List<ModelItem> list) {
        // Returns null when the template has no body item. Only the first body item's field list
        // is expanded.
        ArrayList<Column> columns = null;
        List<String> headers = getFieldsTitle(2, list);
        if (headers != null && headers.size() > 0) {
            columns = getFieldsCaption(2, headers.get(0));
        }
        return columns;
    }

    /**
     * 获取当前已经选中的 单头或者单尾的字段
     */
    private List<String> getFieldsTitle(int type, List<ModelItem> list) {
        // Fields strings and their ModelItems are added in pairs, in ItemList order. Type 1 also
        // takes sources 4 and 5, type 3 takes 0 and 6, and any other type matches only itself.
        // modelData.ItemList must be non-null here.
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < modelData.ItemList.size(); i++) {
            ModelItem item = modelData.ItemList.get(i);
            if (type == 1) {
                if (item.Source != type
                    && item.Source != 4
                    && item.Source != 5) {
                    continue;
                }
            } else if (type == 3) {
                if (item.Source != type
                    && item.Source != 0
                    && item.Source != 6) {
                    continue;
                }
            } else {
                if (item.Source != type) continue;
            }
            headers.add(item.Fields);
            list.add(item);
        }
        return headers;
    }

    /**
     * 获取明细的权重
     */
    private HashMap<String, Float> getBodyWeight() {
        // If several body items exist, the last one's weights win. The result is null when there
        // is no body item.
        HashMap<String, Float> weightMap = null;
        for (int i = 0; i < modelData.ItemList.size(); i++) {
            ModelItem item = modelData.ItemList.get(i);
            if (item.Source == 2) {
                weightMap = item.WeightDict;
            }
        }
        return weightMap;
    }

    /**
     * 获取单头或者单尾对应的标题的Column对象的集合
     */
    private ArrayList<Column> getFieldsCaption(int type, String headerString) {
        // Footer fields share the header field set, so type 3 is looked up as type 1.
        if (type == 3) type = 1;
        ArrayList<Column> captions = new ArrayList<>();
        // Fields is a comma-separated list. For example, "a,b" yields two columns, each captioned
        // from the change table or else from the printData.fieldsData entry with the same field
        // and type.
        String[] headerArray = headerString.split(",");
        for (int i = 0; i < headerArray.length; i++) {
            String header = headerArray[i];
            String localName = getChangedCaption(type, header);
            Column column = new Column();
            column.type = type;
            column.field = header;
            if (localName == null) {            // 如果修改表中没有，就找本地的
                boolean found = false;
                if (printData.fieldsData != null) {
                    for (int j = 0; j < printData.fieldsData.size(); j++) {
                        FieldData data = printData.fieldsData.get(j);
                        if (header.equals(data.field) && type == data.type) {
                            column.caption = data.caption;
                            found = true;
                            break;
                        }
                    }
                }
                // 本地也没有的字段不加入
                if (!found) continue;
            } else {
                column.caption = localName;
            }
            captions.add(column);
        }
        return captions;
    }

    /**
     * 指定名字是否在修改表中
     */
    private String getChangedCaption(int type, String name) {
        // The name "empty" always maps to an empty caption, bypassing both lookups.
        if (TextUtils.equals(name, "empty")) return "";
        ArrayList<FieldCaption> fieldCaptionArrayList = type == 2
                                                        ? modelData.bodyChangeArray : modelData.headerChangeArray;
        if (fieldCaptionArrayList == null) return null;
        // Only the header list is searched. For any other type a name other than "empty" falls
        // through to null, and the caller then uses printData's caption.
        if (type == 1) {
            for (int i = 0; i < fieldCaptionArrayList.size(); i++) {
                FieldCaption fieldCaption = fieldCaptionArrayList.get(i);
                if (fieldCaption.field.equals(name)) {
                    return fieldCaption.title;
                }
            }
        }
        return null;
    }


    @Override
    public void saveModel() {
        // A save request from the base class runs the same path as the save button.
        super.saveModel();
        saveModelData();
    }

    /**
     * 获取选中的需要进入设置界面的字段显示，与字段实体的集合
     */
    private List<ArrayList<Column>> getSelectedFields(int type,
            List<ModelItem> items) {
        // Each matching ModelItem becomes one column list. Remarks (0, 4) and graphics (5, 6)
        // become a single built column, and field rows are expanded by getFieldsCaption.
        List<ArrayList<Column>> list = new ArrayList<>();
        List<String> headerStrings = getFieldsTitle(type, items);
        for (int i = 0; i < headerStrings.size(); i++) {
            ModelItem mitem = items.get(i);
            ArrayList<Column> column;
            if (mitem.Source == 4
                || mitem.Source == 0) {
                Column item = new Column();
                int lineType = mitem.LineType;
                item.lineType = lineType;
                // Remark caption: line type 2 shows its own text, 3 a QR-code label, and any other
                // value an image label.
                item.caption = lineType == 2 ? mitem.Fields :
                               lineType == 3 ? "二维码" : "图片";
                item.align = mitem.Align;
                item.field = mitem.Fields;
                item.type = mitem.Source;
                item.useGrid = mitem.grid == 1;
                item.linkBody = mitem.linkedbody == 1;
                item.doubleHW = mitem.DoubleHW == 1;
                item.boldText = mitem.bold == 1;
                column = new ArrayList<>(1);
                column.add(item);
            } else if (mitem.Source == 5
                       || mitem.Source == 6) {
                Column column1 = new Column();
                column1.caption = "图片混排";
                column1.field = mitem.Fields;
                column1.type = mitem.Source;
                column1.lineType = mitem.LineType;
                // The graphic bean is parsed back from the JSON that buildModelData put in Text.
                column1.graphicBean = new Gson().fromJson(mitem.Text, GraphicBean.class);
                column = new ArrayList<>(1);
                column.add(column1);
            } else {
                column = getFieldsCaption(type, headerStrings.get(i));
            }
            list.add(column);
        }
        return list;
    }

    /**
     * 获取存在于选中字段的集合
     */
    public ArrayList<String> getExistField(Headers currentSelectFields, int type) {

        // Collects every field used by Headers rows in the chosen container (header for type 1,
        // footer otherwise), except the fields of currentSelectFields. For example, rows holding
        // a, b and c, with the row holding b excluded, give [a, c].
        ArrayList<String> existField = new ArrayList<>();
        ArrayList<String> allField = new ArrayList<>();

        if (currentSelectFields != null) {
            for (Column col : currentSelectFields.headerList) {
                allField.add(col.field);
            }
        }

        // Remark and graphic rows carry Column tags, so their fields never appear in the result.
        ViewGroup viewGroup = type == 1 ? lltHeader : lltFooter;
        for (int i = 0; i < viewGroup.getChildCount() - 1; i++) {

            View child = viewGroup.getChildAt(i);
            if (!(child instanceof FieldView)) continue;
            FieldView fieldView = (FieldView) child;
            if (fieldView.getTag() instanceof Headers) {
                Headers headers = (Headers) fieldView.getTag();
                if (headers != null) {
                    for (Column c : headers.headerList) {
                        if (!allField.contains(c.field)) {
                            existField.add(c.field);
                        }
                    }
                }
            }
        }

        return existField;
    }

    /**
     * 这个方法返回的是所有的字段实体，但是里面也有处理，如替换为修改表里面的内容
     */
    public ArrayList<FieldData> getField(int type) {
        // Filters printData.fieldsData by type and overwrites each matching caption with the
        // changed one. This mutates the shared FieldData objects, so later lookups in
        // getFieldsCaption also see the new text.
        ArrayList<FieldData> fields = new ArrayList<>();
        List<FieldData> fieldDatas = printData.fieldsData;
        if (fieldDatas != null) {
            for (int i = 0; i < fieldDatas.size(); i++) {
                if (fieldDatas.get(i).type == type) {
                    FieldData fieldData = fieldDatas.get(i);
                    String oName = getChangedCaption(type, fieldData.field);
                    if (oName != null) {        // 如果修改表有，则使用修改表的值
                        fieldData.caption = oName;
                    }
                    fields.add(fieldData);
                }
            }
        }
        return fields;
    }

    /**
     * When a FieldView reports a pick, it becomes currentFieldView, so the next sub-screen result
     * edits or deletes that row instead of adding one.
     */
    private FieldView.OnPickListener pickListener = new FieldView.OnPickListener() {

        @Override
        public void onPick(FieldView pickField) {
            currentFieldView = pickField;
        }
    };

}
