/*
 * Shows the body section of a print template as one horizontal strip of equally weighted boxes,
 * one box per body column. Each box is labelled with its caption or the latest override from
 * changeList and tagged with its field name. setData clears the view, stores the weights,
 * overrides and Bodys, and rebuilds the strip. Tapping anywhere calls editBodyData, which opens
 * PrintModelField for result with those stored values, and getField reads the field names back
 * from the tags of the strip built by setData.
 */
package com.quanoro.mobile.print.printV4_6.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.ui.PrintModelField;
import com.quanoro.mobile.print.bill.ui.PrintModelManager;
import com.quanoro.mobile.print.bill.ui.bean.FieldCaption;
import com.quanoro.mobile.print.printV4_6.PrintModelManagerV4_6;
import com.quanoro.mobile.print.utils.UIHelper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import me.box.plugin.printing.R;

/**
 * 表身 View
 */
public class ModelBodyViewV4_6 extends LinearLayout {

    /**
     * 40dp converted to pixels in initData; used as the strip's height.
     */
    private int bodyHeight;       //表身字段的高度
    private Bodys bodys;
    private PrintModelManagerV4_6 context;

    private HashMap<String, Float> weightMap;
    private ArrayList<FieldCaption> changeList;
    /**
     * Passed to the body editor; true until setPrintAllSku changes it.
     */
    private boolean printAllSku = true;


    public ModelBodyViewV4_6(Context context) {
        super(context);
        initData();
    }

    public ModelBodyViewV4_6(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initData();
    }

    public ModelBodyViewV4_6(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initData();
    }

    /**
     * 给表身添加数据
     */
    private void addDataView(ArrayList<Column> columns) {

        // A null column list adds no strip, leaving the view empty.
        if (columns == null) {
            return;
        }

        LinearLayout llBody = new LinearLayout(this.context);
        llBody.setOrientation(HORIZONTAL);
        llBody.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, this.bodyHeight));

        int i = 0;
        Column column;
        TextView dataTextView;
        for (; i < columns.size(); i++) {

            column = columns.get(i);
            dataTextView = createDataView(column, i);
            llBody.addView(dataTextView);
        }
        addView(llBody);
    }

    /**
     * 给表身创建每一列数据信息，包含每一列的格式样式
     *
     * @return textView
     */
    private TextView createDataView(Column column, int position) {

        // Every column gets weight 1 whatever weightMap holds, so the boxes share the width
        // equally, and every column after the first gets an 8dp left gap. The field name becomes
        // the tag that getField collects.
        int padding = UIHelper.dip2px(this.context, 1.0F);
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = getWeight();

        if (position > 0) {
            layoutParams.leftMargin = UIHelper.dip2px(this.context, 8.0F);
        }

        TextView dataTextView = new TextView(this.context);
        dataTextView.setLayoutParams(layoutParams);
        dataTextView.setBackground(ContextCompat.getDrawable(this.context, R.drawable.mp_shape_model_body_field));
        dataTextView.setTextColor(ContextCompat.getColor(this.context, R.color.color_dark_text));
        dataTextView.setTag(column.field);

        dataTextView.setTextSize(14.0F);

        dataTextView.setText(getFieldData(column.caption, column.field));
        dataTextView.setPadding(padding, padding, padding, padding);
        dataTextView.setGravity(Gravity.CENTER);

        return dataTextView;
    }

    /**
     * 获取字段显示的标题，优先使用修改后的标题
     */
    private String getFieldData(String sCaption, String sField) {
        // Scans the overrides from the end so the latest title for a field wins; with no list, no
        // field or no match, the column caption is returned.
        if ((this.changeList == null) || (sField == null)) {
            return sCaption;
        }
        for (int i = changeList.size() - 1; i >= 0; i--) {
            FieldCaption fieldCaption = changeList.get(i);
            if (sField.equals(fieldCaption.field)) {
                sCaption = fieldCaption.title;
                break;
            }
        }
        return sCaption;
    }

    private float getWeight() {
        return 1.0F;
    }

    private void initData() {

        // Throws ClassCastException unless the view is hosted in a PrintModelManagerV4_6.
        this.context = (PrintModelManagerV4_6) getContext();

        this.bodyHeight = UIHelper.dip2px(context, 40.0F);

        setOrientation(VERTICAL);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                editBodyData();
            }
        });
    }

    private void initView() {

        if (this.bodys == null) {
            return;
        }

        addDataView(this.bodys.columns);
    }

    /**
     * Sends the values last given to setData; weightMap and changeList are still null if setData
     * never ran.
     */
    public void editBodyData() {

        Intent dIntent = new Intent(this.context, PrintModelField.class);
        dIntent.putExtra("data", this.bodys);

        dIntent.putExtra("field", this.context.getField(2));

        dIntent.putExtra("type", 2);
        dIntent.putExtra("printAllSku", this.printAllSku);

        dIntent.putParcelableArrayListExtra("change", this.changeList);

        dIntent.putExtra("weight", this.weightMap);

        dIntent.putExtra("modelData", this.context.getModelData());

        this.context.startActivityForResult(dIntent, PrintModelManager.REQUEST_CODE_BODY);
    }

    /**
     * Joins the tags of the strip's boxes with commas, e.g. fields a and b give "a,b"; child 0
     * must be the strip built by setData.
     */
    public String getField() {
        LinearLayout ll = (LinearLayout) getChildAt(0);
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < ll.getChildCount(); i++) {

            TextView textView = (TextView) ll.getChildAt(i);
            String sTag = (String) textView.getTag();
            builder.append(sTag);
            builder.append(",");
        }

        String sFields = builder.toString();
        if (sFields.endsWith(",")) {
            sFields = sFields.substring(0, sFields.length() - 1);
        }
        return sFields;
    }

    public HashMap<String, Float> getWeightMap() {
        return this.weightMap;
    }

    /**
     * The fields are assigned before initView because it reads bodys; the lists are kept by
     * reference.
     */
    public void setData(HashMap<String, Float> weightMap, ArrayList<FieldCaption> changeList, Bodys bodys) {
        removeAllViews();

        this.weightMap = weightMap;
        this.changeList = changeList;
        this.bodys = bodys;

        initView();
    }

    public void setPrintAllSku(boolean printAllSku) {
        this.printAllSku = printAllSku;
    }
}
