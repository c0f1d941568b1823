/*
 * Draws a preview of a print template's body section: a header row with one caption per column,
 * followed by an add icon. In grid mode two empty bordered rows sit below the header with the same
 * column weights; otherwise dashed lines sit above and below it. setData clears the view, stores
 * the weights, caption overrides and body data, then rebuilds the layout. Tapping anywhere on the
 * view sends that stored state to the PrintModelField screen for a result. The hosting context
 * must be a PrintModelManager.
 */
package com.quanoro.mobile.print.bill.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.ui.PrintModelField;
import com.quanoro.mobile.print.bill.ui.PrintModelManager;
import com.quanoro.mobile.print.bill.ui.bean.FieldCaption;
import com.quanoro.mobile.print.utils.UIHelper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import me.box.plugin.printing.R;

/**
 * <b>功能描述：</b>模板的主体管理
 */
public class ModelBodyView extends LinearLayout {
    /**
     * Body definition; its useGrid flag decides both the layout and where getField finds the
     * header row.
     */
    private Bodys bodys;
    private int bodyHeight;
    /**
     * The hosting screen, cast from getContext(); it is used both as the view context and to start
     * the editing screen.
     */
    private PrintModelManager context;
    /**
     * Caption overrides searched by getFieldData; a later entry wins over an earlier one for the
     * same field.
     */
    private ArrayList<FieldCaption> changeList;
    /**
     * Stored and forwarded to the editing screen; column widths here do not read it.
     */
    private HashMap<String, Float> weightMap;
    /**
     * Only forwarded in the editing intent; defaults to true until setPrintAllSku is called.
     */
    private boolean printAllSku = true;

    // 初始化构造
    public ModelBodyView(Context context) {
        super(context);
        initData();
    }

    // 初始化构造
    public ModelBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    // 初始化构造
    public ModelBodyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    private void addDashLine() {
        View view = new View(context);
        // Height is 5 raw pixels, not dp.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 5);
        view.setLayoutParams(params);
        // Uses a software layer so the dashed shape drawable renders as dashes rather than a solid
        // line under hardware acceleration.
        view.setLayerType(LinearLayout.LAYER_TYPE_SOFTWARE, null);
        view.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_dash_line));
        addView(view);
    }

    private void addDataView(ArrayList<Column> columns) {
        if (columns == null) return;
        LinearLayout lltHeader = new LinearLayout(context);
        lltHeader.setOrientation(LinearLayout.HORIZONTAL);
        // The header is bodyHeight (40dp) tall, and the third row is 10 raw pixels shorter than
        // that.
        lltHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, bodyHeight));
        LinearLayout lltRow2 = new LinearLayout(context);
        lltRow2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout lltRow3 = new LinearLayout(context);
        lltRow3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, bodyHeight - 10));
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            lltHeader.addView(createDataView(column));
            // In grid mode each column adds a 1dp divider to all three rows, and the two empty
            // rows get blank views with the same weight, so their vertical lines fall under the
            // header's.
            if (bodys.useGrid) {
                lltHeader.addView(createLineView());
                lltRow2.addView(createView(column));
                lltRow2.addView(createLineView());
                lltRow3.addView(createView(column));
                lltRow3.addView(createLineView());
            }
        }
        // The add icon closes the header row; the empty rows later get invisible copies, which
        // still take up the 35dp, so their columns line up with the header.
        lltHeader.addView(createImageAddView());
        addView(lltHeader);
        // Resulting grid child order is header, border, third row, border, second row, which is
        // why getField reads child 0 in grid mode.
        if (bodys.useGrid) {
            View view = new View(context);
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, UIHelper.dip2px(context, 1)));
            view.setBackground(ContextCompat.getDrawable(context, R.color.this_border_color));
            addView(view);
            ImageView imageView1 = createImageAddView();
            imageView1.setVisibility(View.INVISIBLE);
            lltRow3.addView(imageView1);
            addView(lltRow3);
            View view2 = new View(context);
            view2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, UIHelper.dip2px(context, 1)));
            view2.setBackground(ContextCompat.getDrawable(context, R.color.this_border_color));
            addView(view2);
            ImageView imageView2 = createImageAddView();
            imageView2.setVisibility(View.INVISIBLE);
            lltRow2.addView(imageView2);
            addView(lltRow2);
        }
    }

    private TextView createDataView(Column column) {
        int textColor = ContextCompat.getColor(context, R.color.color_dark_text);
        TextView textView = new TextView(context);
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        // getWeight always returns 1, so every column gets an equal share of the row width
        // whatever weightMap holds.
        params.weight = getWeight(column.field);
        textView.setLayoutParams(params);
        textView.setTextColor(textColor);
        textView.setTag(column.field);
        textView.setTextSize(14);
        // The shown caption is the latest override for this field, if any; otherwise it is the
        // column's own caption.
        String caption = getFieldData(column.caption, column.field);
        textView.setText(caption);
        textView.setPadding(UIHelper.dip2px(context, 1), 0, UIHelper.dip2px(context, 1), 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }

    private ImageView createImageAddView() {
        ImageView imageView = new ImageView(context);
        LayoutParams params = new LayoutParams(UIHelper.dip2px(context, 35), LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        int padding = UIHelper.dip2px(context, 5);
        imageView.setLayoutParams(params);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setImageResource(R.drawable.mp_image_add);
        return imageView;
    }

    private View createLineView() {
        View view = new View(context);
        LayoutParams params = new LayoutParams(UIHelper.dip2px(context, 1), LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setBackground(ContextCompat.getDrawable(context, R.color.this_border_color));
        return view;
    }

    private View createView(Column column) {
        View view = new View(context);
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = getWeight(column.field);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * @param key   默认标题
     * @param value 字段
     * @return 变更后的标题，没有变更时返回默认标题
     * @desc 查询标题变更集合数据
     */
    private String getFieldData(String key, String value) {
        if (changeList != null && value != null) {
            // Searches from the end so the most recent override wins; e.g. entries
            // [(qty,"Count"),(qty,"Qty")] show "Qty" for field qty.
            for (int i = changeList.size() - 1; i >= 0; i--) {
                FieldCaption fieldCaption = changeList.get(i);
                if (value.equals(fieldCaption.field)) {
                    return fieldCaption.title;
                }
            }
        }
        return key;
    }

    /**
     * @param key 字段
     * @return 比例数值，固定为 1
     * @描述 获取比例
     */
    private float getWeight(String key) {
        return 1;
    }

    // 初始化数据
    private void initData() {
        // Throws ClassCastException unless the view is inflated or created inside a
        // PrintModelManager.
        context = (PrintModelManager) getContext();
        bodyHeight = UIHelper.dip2px(context, 40);
        setOrientation(LinearLayout.VERTICAL);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole view is one click target; the opened screen receives the current body,
                // the manager's field list, the type, the weights and the caption overrides.
                PrintModelManager attach = context;
                Intent intent = new Intent(context, PrintModelField.class);
                intent.putExtra("data", bodys);
                intent.putExtra("field", attach.getField(2));
                intent.putExtra("type", 2);
                intent.putExtra("printAllSku", printAllSku);
                intent.putParcelableArrayListExtra("change", changeList);
                intent.putExtra("weight", weightMap);
                intent.putExtra("modelData", attach.getModelData());
                // The result comes back to the manager under REQUEST_CODE_BODY, and the manager is
                // expected to call setData again with the new state.
                attach.startActivityForResult(intent, PrintModelManager.REQUEST_CODE_BODY);
            }
        });
    }

    // 数据加载完成后,开始加载视图
    private void initView() {
        // With no body data the view stays empty after removeAllViews.
        if (bodys == null) return;
        if (bodys.useGrid) {
            setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_manager_frame));
            addDataView(bodys.columns);
        } else {
            // Non-grid mode drops the frame background and wraps the header in dashed lines, so
            // the header is child 1.
            setBackground(null);
            addDashLine();
            addDataView(bodys.columns);
            addDashLine();
        }
    }

    /**
     * @return 获取当前显示的字段
     */
    public String getField() {
        // Requires an earlier setData with non-null bodys, and relies on the child order built by
        // initView.
        LinearLayout dataView = (LinearLayout) (bodys.useGrid ? getChildAt(0) : getChildAt(1));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dataView.getChildCount(); i++) {
            View view = dataView.getChildAt(i);
            // Only the caption TextViews count; the add ImageView and grid dividers are skipped,
            // so columns a and b give "a,b".
            if (view instanceof TextView) {
                sb.append((String) view.getTag());
                sb.append(",");
            }
        }
        String fields = sb.toString();
        // Drops the trailing comma; with no columns the result is an empty string.
        return fields.endsWith(",") ? fields.substring(0, fields.length() - 1) : fields;
    }

    /**
     * @return 返回各字段的绽放比例
     */
    public HashMap<String, Float> getWeightMap() {
        return weightMap;
    }

    /**
     * @param weightMap 之前的绽放比例
     * @param changeMap 变更的映射
     * @param bodys     主体数据
     * @desc 初始化所有字段
     */
    public void setData(HashMap<String, Float> weightMap, ArrayList<FieldCaption> changeMap, Bodys bodys) {
        // Clears the previous layout first so repeated calls rebuild the view rather than stacking
        // rows.
        removeAllViews();
        this.weightMap = weightMap;
        this.changeList = changeMap;
        this.bodys = bodys;
        initView();
    }

    public void setPrintAllSku(boolean printAllSku) {
        this.printAllSku = printAllSku;
    }
}
