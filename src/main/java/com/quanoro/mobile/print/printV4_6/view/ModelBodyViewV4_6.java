package com.quanoro.mobile.print.printV4_6.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.bill.ui.PrintModelManager;
import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.ui.PrintModelField;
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

    private int bodyHeight;       //表身字段的高度
    private Bodys bodys;
    private PrintModelManagerV4_6 context;

    private HashMap<String, Float> weightMap;
    private ArrayList<FieldCaption> changeList;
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

        // Null columns leave the view empty and not even the row container is added.
        if (columns == null) {
            return;
        }

        LinearLayout llBody = new LinearLayout(this.context);
        llBody.setOrientation(HORIZONTAL);
        int dx = -1;
        int dy = this.bodyHeight;
        LayoutParams dLayoutParms = new LayoutParams(dx, dy);
        llBody.setLayoutParams(dLayoutParms);

        int i = 0;
        Column column;
        TextView dataTextView;
        for (; i < columns.size(); i++) {

            column = columns.get(i);
            // The index decides the left margin, so cells have to be created in column order.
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

        int diameter = UIHelper.dip2px(this.context, 1.0F);
        int i = ContextCompat.getColor(this.context, R.color.color_dark_text);
        int dx = 0;
        int dy = -1;
        LayoutParams layoutParams = new LayoutParams(dx, dy);
        // Every cell gets weight 1, so the preview does not use weightMap.
        float weight = getWeight();
        layoutParams.weight = weight;

        // Only cells after the first get the 8dp gap on the left.
        if (position > 0) {
            dx = UIHelper.dip2px(this.context, 8.0F);
            layoutParams.leftMargin = dx;
        }

        Context dContext = this.context;

        TextView dataTextView = new TextView(dContext);
        dataTextView.setLayoutParams(layoutParams);
        int j = R.drawable.mp_shape_model_body_field;

        Drawable drawable = ContextCompat.getDrawable(dContext, j);
        dataTextView.setBackground(drawable);
        dataTextView.setTextColor(i);
        Object object = column.field;
        // The field name is stored as the tag, and getField reads it back as a String.
        dataTextView.setTag(object);

        float fSize = 14.0F;
        dataTextView.setTextSize(fSize);
        String caption = column.caption;
        object = column.field;
        String sData = getFieldData(caption, (String) object);

        int dPadding = diameter;
        dataTextView.setText(sData);
        dataTextView.setPadding(dPadding, dPadding, dPadding, dPadding);
        dataTextView.setGravity(17);

        return dataTextView;
    }

    /**
     * 获取字段显示的标题，优先使用修改后的标题
     */
    private String getFieldData(String sCaption, String sField) {
        if ((this.changeList == null) || (sField == null)) {
            return sCaption;
        }
        int posField = changeList.size();
        // Searches backwards so the latest rename of a field wins. The original caption is kept
        // when nothing matches or no change records are present.
        for (int i = posField - 1; i >= 0; i--) {
            FieldCaption fieldCaption = changeList.get(i);
            String strTopCaption = fieldCaption.field;
            boolean isCaption = sField.equals(strTopCaption);
            if (isCaption) {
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

        // Throws unless the view is created with a PrintModelManagerV4_6 context.
        PrintModelManagerV4_6 context = (PrintModelManagerV4_6) getContext();
        this.context = context;

        int diameter = UIHelper.dip2px(context, 40.0F);
        this.bodyHeight = diameter;

        int viewType = VERTICAL;
        setOrientation(viewType);

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                editBodyData();
            }
        };
        setOnClickListener(onClickListener);
    }

    private void initView() {

        if (this.bodys == null) {
            return;
        }

        ArrayList<Column> columns = this.bodys.columns;
        addDataView(columns);
    }

    public void editBodyData() {

        PrintModelManagerV4_6 dModelManager = this.context;

        int type = 2;
        Intent dIntent = new Intent(dModelManager, PrintModelField.class);
        dIntent.putExtra("data", this.bodys);

        dIntent.putExtra("field", dModelManager.getField(type));

        dIntent.putExtra("type", type);
        dIntent.putExtra("printAllSku", this.printAllSku);

        ArrayList<FieldCaption> fieldCaptionList = this.changeList;
        dIntent.putParcelableArrayListExtra("change", fieldCaptionList);

        HashMap<String, Float> floatMap = this.weightMap;
        dIntent.putExtra("weight", floatMap);

        dIntent.putExtra("modelData", this.context.getModelData());

        dModelManager.startActivityForResult(dIntent, PrintModelManager.REQUEST_CODE_BODY);
    }

    public String getField() {
        // Needs setData with non-null bodys and columns first. Otherwise child 0 does not exist.
        boolean useGrid = this.bodys.useGrid;
        LinearLayout ll = (LinearLayout) getChildAt(0);
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < ll.getChildCount(); i++) {

            TextView textView = (TextView) ll.getChildAt(i);
            String sTag = (String) textView.getTag();
            builder.append(sTag);
            builder.append(",");
        }

        String sFields = builder.toString();
        boolean isEnd = sFields.endsWith(",");
        if (isEnd) {
            int j = sFields.length() - 1;
            sFields = sFields.substring(0, j);
        }
        return sFields;
    }

    public HashMap<String, Float> getWeightMap() {
        return this.weightMap;
    }

    /**
     * Old cells are cleared before the new data is stored. The change list is kept as passed, not
     * copied. A null bodys leaves the view empty.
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
