/*
 * Edits one free-text line of a print template (line type 2) for the header or the footer, with
 * switches for grid, link to body, double size and bold. An existing line arrives as a Column in
 * the "data" extra and its section in "source". Saving returns a new Column as the result, and
 * delete returns PrintModelManager.RESULT_CODE_DELETE. Preview runs on a background thread: it
 * builds a copy of the current template with this line placed in its section and hands it to
 * goPreview.
 */
package com.quanoro.mobile.print.bill.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.ui.bean.ModelItem;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.utils.DialogUtil;
import com.quanoro.mobile.print.view.BlueCheckSwitchButton;

import java.util.ArrayList;

import me.box.plugin.printing.R;

public class PrintModelRemarks extends UIWithFloatWindow {

    private TextView tvText;
    private TextView tvDeleteAll, tvSave;
    /**
     * Section code for the line: buildModel treats 0 as the footer and any other value as the
     * header. 4 is used when no "source" extra is given.
     */
    private int source = 4;

    private BlueCheckSwitchButton switchGrid, switchLinked, switchTimes, switchBold;

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        floatTitle = "预览";
        setContentView(R.layout.mp_activity_print_model_remarks);
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        tvText = findViewById(R.id.print_model_remarks_text);
        tvDeleteAll = findViewById(R.id.delete_all);
        switchGrid = findViewById(R.id.switch_grid);
        switchLinked = findViewById(R.id.switch_linked);
        switchTimes = findViewById(R.id.switch_times);
        switchBold = findViewById(R.id.switch_bold);

        tvSave = findViewById(R.id.save);

    }

    @Override
    protected void initData() {
        super.initData();
        setTopBar("添加文字", "保存");

        Intent intent = getIntent();
        Column data = intent.getParcelableExtra("data");
        // source is read before the null check, so a new line still goes to the section the caller
        // asked for.
        source = intent.getIntExtra("source", 4);
        if (data == null) {
            // A new line has nothing to delete, so the delete action is hidden.
            tvDeleteAll.setVisibility(View.GONE);
            return;
        } else if (data.lineType == 2) {
            tvText.setText(data.field);

            switchGrid.setChecked(data.useGrid);
            switchLinked.setChecked(data.linkBody);
            switchTimes.setChecked(data.doubleHW);
            switchBold.setChecked(data.boldText);
        }

    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        super.setListener();
        tvDeleteAll.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
        if (id == R.id.delete_all) {
            DialogUtil.showTipsDialog(context, "确定执行删除操作?", "取消", "确定", new DialogUtil.DialogListener() {
                @Override
                public void onSure() {
                    super.onSure();
                    setResult(PrintModelManager.RESULT_CODE_DELETE);
                    finish();
                }
            });
        } else if (id == R.id.tv_right || id == R.id.save) {//保存
            save();
        }
    }

    private void save() {

        String text = tvText.getText().toString();
        // Empty text finishes without calling setResult, so the caller gets the default
        // RESULT_CANCELED and no line is added or changed.
        if (!TextUtils.isEmpty(text)) {

            Intent intent = new Intent();
            Column data = new Column();
            // caption and field both get the text, because for a text line the field value is the
            // printed text itself.
            data.type = source;
            data.lineType = 2;
            data.caption = text;
            data.field = text;
            data.useGrid = switchGrid.isChecked();
            data.linkBody = switchLinked.isChecked();
            data.doubleHW = switchTimes.isChecked();
            data.boldText = switchBold.isChecked();
            intent.putExtra("data", data);
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    /**
     * 保存
     */
    @Override
    public void saveModel() {
        super.saveModel();
        save();
    }

    /**
     * 预览
     */
    @Override
    protected void onFloatClick() {
        setLoading(true);
        // buildModel runs off the UI thread after loading is shown. Its result goes to goPreview
        // and is null when modelData is null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PrintModelData printModelData = buildModel();
                goPreview(printModelData);
            }
        }).start();
    }

    private ModelItem buildItem(){
        String text = tvText.getText().toString();

        if(TextUtils.isEmpty(text)){
            return null;
        }

        ModelItem mItem = new ModelItem();
        mItem.Source = source;
        mItem.LineType = 2;
        mItem.Fields = text;
        // The switches become 1 or 0 in ModelItem, while the Column built by save keeps them as
        // booleans.
        mItem.grid = switchGrid.isChecked() ? 1 : 0;
        mItem.linkedbody = switchLinked.isChecked() ? 1 : 0;
        mItem.DoubleHW = switchTimes.isChecked() ? 1 : 0;
        mItem.bold = switchBold.isChecked() ? 1 : 0;

        return mItem;
    }

    /**
     * 构造模板数据
     */
    private PrintModelData buildModel() {
        PrintModelData pmBak = modelData;
        if (pmBak == null) {
            return null;
        }
        // All edits below go to the copy returned by copyData, and only that copy's ItemList is
        // replaced at the end.
        PrintModelData pm = pmBak.copyData();

        ModelItem item = buildItem();
        if (item == null) {
            return pm;
        }
        int linked = item.linkedbody;

        // modelIndex is the position of the edited line in its section list; -1 means a new line.
        int index = getIntent().getIntExtra("modelIndex", -1);

        ArrayList<ModelItem> list;
        ArrayList<ModelItem> temp = new ArrayList<>();

        if (source == 0) {
            // 底部
            list = getFooterList();
            if (index > -1) {
                // 联动类型没有经过修改
                if (list.get(index).linkedbody == item.linkedbody) {
                    // When the link setting is unchanged, the edited line keeps its position.
                    list.set(index, item);
                } else {
                    // When the link setting changed, the line is removed and put back in the
                    // footer order, which keeps linked lines first. A linked line goes to position
                    // 0 and an unlinked one follows the rule below.
                    list.remove(index);
                    int _p = 0;
                    // Unlinked goes before the first unlinked line. For example, in [L, L, U] it
                    // goes at 2. If no unlinked line exists, it goes at the end.
                    if (linked == 0) { // 所有联动后的 item 后面
                        _p = list.size();
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).linkedbody == 0) {
                                _p = i;
                                break;
                            }
                        }
                    }
                    list.add(_p, item);
                }
            } else {
                // A new footer line goes to the top if linked and to the bottom if not; for
                // example, footer [L, U] with a new unlinked line becomes [L, U, new].
                if (linked == 1)  // 联动在第一个，不联动在最后面
                    list.add(0, item);
                else
                    list.add(list.size(), item);
            }
            // Joining the lists as header, body, footer rebuilds the full item order.
            temp.addAll(getHeaderList());
            temp.addAll(getBodyList());
            temp.addAll(list);
        } else {
            // 表头字段
            list = getHeaderList();
            if (index > -1) {
                // 联动类型没有经过修改
                if (list.get(index).linkedbody == item.linkedbody) {
                    list.set(index, item);
                } else {
                    // The header keeps unlinked lines before linked ones, the opposite of the
                    // footer. An unlinked line goes before the first linked line; if there is
                    // none, the loop picks the end on its last pass. An empty list leaves 0, which
                    // is also the end. A linked line goes to the end.
                    list.remove(index);
                    int _p = 0;
                    if (linked == 0) { // 所有不联动后的 item 前面
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).linkedbody == 1) {
                                _p = i;
                                break;
                            } else if (i == list.size() - 1) {
                                _p = list.size();
                                break;
                            }
                        }
                    } else
                        _p = list.size();
                    list.add(_p, item);
                }
            } else {
                // For a new header line, header [U, U, L] with a new unlinked line gives index 2
                // and becomes [U, U, new, L]; a linked line goes to the end.
                int _p = list.size();
                if (linked == 0) { // 所有不联动后的 item 前面
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).linkedbody == 1) {
                            _p = i;
                            break;
                        }
                    }
                } else
                    _p = list.size();
                list.add(_p, item);
            }
            temp.addAll(list);
            temp.addAll(getBodyList());
            temp.addAll(getFooterList());
        }

        // The copy's items are replaced in place with the rebuilt order.
        pm.ItemList.clear();
        pm.ItemList.addAll(temp);
        return pm;
    }

}
