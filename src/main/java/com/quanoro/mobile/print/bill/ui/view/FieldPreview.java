/*
 * Builds a sample bill layout (a header, a product table and a footer) so that print-field options
 * can be previewed, with one area styled by the current option flags. Setters only store flags,
 * and nothing is drawn until notifyDataChanged clears the children and rebuilds every row through
 * initView. Each row is a horizontal LinearLayout of weighted cells made by createTextView. The
 * area that gets the option styling is picked by type, and the margin and border fields space the
 * rows and cells apart.
 */
package com.quanoro.mobile.print.bill.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.utils.UIHelper;

import androidx.core.content.ContextCompat;

import me.box.plugin.printing.R;

public class FieldPreview extends LinearLayout {

    private Context context;

    /**
     * Chooses which area gets the option styling: 1 for the header, 2 for the body, and any other
     * value for the footer, as tested in createTextView.
     */
    private int type = 1;

    private boolean cutOff = false;//是否截断
    private boolean doubleSize = false;//是否大字号
    private boolean boldText = false;//是否加粗
    private boolean useGrid = false;//是否使用栅格
    private boolean linkedBody = false;//是否联动表体

    /**
     * Gap in pixels between areas, set to 8dp in initData. The gap is dropped at the styled area's
     * edge when linkedBody is true.
     */
    private int margin;
    /**
     * Used as a negative margin in pixels, so each cell overlaps its left neighbour by one pixel
     * and each stacked row overlaps the row above by one pixel.
     */
    private int border = -1;

    /**
     * Every constructor ends here, and all initData does is set up the context, orientation and
     * margin. Children first appear after notifyDataChanged is called.
     */
    public FieldPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    public FieldPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public FieldPreview(Context context) {
        this(context, null);
    }

    /**
     * Adds a column-title row and two sample rows, all using the same weights. With weights
     * 1,2,1,1,1 (a total of 6), the name column takes 2/6, a third of the width, and each other
     * column takes 1/6. Each text array is read with bodyWeight.length as the index limit, so it
     * needs at least as many entries as there are weights.
     */
    private void addBody() {
        LinearLayout bodyLayout = new LinearLayout(context);
        LayoutParams bodyLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bodyLayout.setOrientation(LinearLayout.HORIZONTAL);
        int[] bodyWeight = new int[] { 1, 2, 1, 1, 1 };
        String[] bodyField = { "编号", "(商品编号)名称", "数量", "规格", "金额" };
        for (int i = 0; i < bodyWeight.length; i++) {
            bodyLayout.addView(createTextView(2, i,
                    bodyWeight[i], bodyField[i], true));
        }
        // addViewInLayout adds the row without asking for a layout pass, and initView asks for
        // that once at the end.
        addViewInLayout(bodyLayout, getChildCount(), bodyLayoutParams);

        LinearLayout bodyLayoutItem = new LinearLayout(context);
        LayoutParams bodyLayoutItemParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pulls this row up by one pixel over the title row.
        bodyLayoutItemParams.topMargin = border;
        bodyLayoutItem.setOrientation(LinearLayout.HORIZONTAL);
        String[] bodyFieldItem = { "1", "(GR001)xxxxxxxxxxxx", "x", "x", "xx" };
        for (int i = 0; i < bodyWeight.length; i++) {
            bodyLayoutItem.addView(createTextView(2, i,
                    bodyWeight[i], bodyFieldItem[i], true));
        }
        addViewInLayout(bodyLayoutItem, getChildCount(), bodyLayoutItemParams);

        LinearLayout bodyLayoutItem2 = new LinearLayout(context);
        LayoutParams bodyLayoutItemParams2 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bodyLayoutItemParams2.topMargin = border;
        bodyLayoutItem2.setOrientation(LinearLayout.HORIZONTAL);
        String[] bodyFieldItem2 = { "2", "(GR002)xxxxxx", "xx", "x", "xxxx" };
        for (int i = 0; i < bodyWeight.length; i++) {
            bodyLayoutItem2.addView(createTextView(2, i,
                    bodyWeight[i], bodyFieldItem2[i], true));
        }
        addViewInLayout(bodyLayoutItem2, getChildCount(), bodyLayoutItemParams2);
    }

    private void addFooter() {
        LinearLayout categoryNumberLayout = new LinearLayout(context);
        LayoutParams categoryNumberLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // When the footer is the styled area (type 3) and linked to the body, the gap is skipped
        // so the totals row sits right under the table. In every other case it gets the 8dp gap.
        if (3 != type || linkedBody == false)
            categoryNumberLayoutParams.topMargin = margin;
        categoryNumberLayout.setOrientation(LinearLayout.HORIZONTAL);
        String[] categoryNumberField = { "数量合计:xx", "金额合计:¥xxxx.xx" };
        for (int i = 0; i < categoryNumberField.length; i++) {
            // Passing false means these totals cells never take the option styling, even when the
            // footer is the styled area.
            categoryNumberLayout.addView(createTextView(3,
                    i, (float) 1, categoryNumberField[i], false));
        }
        addViewInLayout(categoryNumberLayout, getChildCount(),
                categoryNumberLayoutParams);

        // The single-cell line is created with weight parameters, but the MATCH_PARENT parameters
        // passed to addViewInLayout below replace them, so it spans the full width.
        TextView remark = createTextView(
                3,
                0,
                (float) 1,
                "备注:示例软件是示例云公司推出的一款以移动互联为基础的多终端进销存软件",
                true);
        LayoutParams remarkParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        remarkParams.topMargin = border;
        addViewInLayout(remark, getChildCount(), remarkParams);
    }

    /**
     * Adds a two-cell name/phone row and a full-width address line. Only the address passes true,
     * so it is the only header cell that the option flags affect.
     */
    private void addHeader() {
        LinearLayout customNameLayout = new LinearLayout(context);
        LayoutParams customNameLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        customNameLayout.setOrientation(HORIZONTAL);
        String[] customNameField = { "客户姓名:xxx", "客户电话:185xxxxxxxx" };
        for (int i = 0; i < customNameField.length; i++) {
            customNameLayout.addView(createTextView(1, i,
                    (float) 1, customNameField[i], false));
        }
        addViewInLayout(customNameLayout, getChildCount(),
                customNameLayoutParams);

        TextView customAddress = createTextView(1, 0,
                (float) 1, "客户地址: 示例省示例市示例区示例路1号示例科技有限公司", true);
        LayoutParams customAddressParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // With the header as the styled area (type 1) and linkedBody on, the bottom gap is dropped
        // so the header joins the table directly.
        if(1!=type || linkedBody == false)
        customAddressParams.bottomMargin = margin;
        customAddressParams.topMargin = border;
        addViewInLayout(customAddress, getChildCount(), customAddressParams);
    }
    /**
     * Appends a centred grey note with 10dp above and below. It ignores type and every option
     * flag.
     */
    private void addRemarksView(){
        TextView remarks = new TextView(context);
        LayoutParams remarksParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        remarksParams.topMargin = remarksParams.bottomMargin = UIHelper.dip2px(context,10);
        remarksParams.gravity= Gravity.CENTER;
        remarks.setTextColor(ContextCompat.getColor(context,R.color.color_text_gray));
        remarks.setTextSize(PrintPreView.DEFAULT_PREVIEW_TEXT_SIZE-2);
        remarks.setGravity(Gravity.CENTER);
        remarks.setText("*当前数据仅作功能展示，与所选字段无关");
        addViewInLayout(remarks, getChildCount(), remarksParams);
    }

    /**
     * 创建TextView
     * @param area 部分（1 表头，2 表体，3 表尾）
     * @param index 当前第几个TextView
     * @param weight 当前TextView在布局结构中的权重值
     * @param text text
     * @param singleLine 是否应用截断、字号、加粗、栅格等设置
     * @return TextView实例化对象
     */
    private TextView createTextView(int area, int index, float weight,String text, boolean singleLine) {
        // A zero width with a weight makes the parent horizontal LinearLayout divide its width
        // among the cells by weight.
        TextView textView = new TextView(context);
        LayoutParams textViewParams = new LayoutParams(0,
                LayoutParams.MATCH_PARENT);
        textViewParams.weight = weight;
        // Only cells in the area matching type, and passed singleLine=true, follow the flags. For
        // example, with type=1, cutOff=true and useGrid=true, the address line becomes one line
        // with the grid background, while the name/phone cells keep the no-grid background and
        // wrap normally.
        if (type == 1) {
            if (area == 1) {
                // Equal to singleLine && cutOff, so truncation to one line happens only when both
                // are true.
                textView.setSingleLine(singleLine ? (this.cutOff ? true : false)
                        : false);
                textView.setMaxLines(2);
                // Cells that take the flags use DOUBLE_PREVIEW_TEXT_SIZE-6 when doubleSize is
                // true. Every other cell uses DEFAULT_PREVIEW_TEXT_SIZE-2.
                textView.setTextSize(singleLine ? (this.doubleSize ? PrintPreView.DOUBLE_PREVIEW_TEXT_SIZE-6
                        : PrintPreView.DEFAULT_PREVIEW_TEXT_SIZE-2)
                        : PrintPreView.DEFAULT_PREVIEW_TEXT_SIZE-2);
                // Bold is shown only by switching to the black text colour. No typeface change is
                // made.
                textView.setTextColor(singleLine ? (this.boldText ? PrintPreView.BLACK_PREVIEW_TEXT_COLOR
                        : PrintPreView.DEFAULT_PREVIEW_TEXT_COLOR)
                        : PrintPreView.DEFAULT_PREVIEW_TEXT_COLOR);
                textView.setBackground(useGrid ? (singleLine ? ContextCompat.getDrawable(context, R.drawable.mp_shape_field_preview_grid)
                        : ContextCompat.getDrawable(context, R.drawable.mp_shape_field_preview_nogrid))
                        : ContextCompat.getDrawable(context, R.drawable.mp_shape_field_preview_nogrid));
            } else {
                textView.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_field_preview_nogrid));
                textView.setTextColor(PrintPreView.DEFAULT_PREVIEW_TEXT_COLOR);
                textView.setTextSize(PrintPreView.DEFAULT_PREVIEW_TEXT_SIZE-2);
            }
        } else if (type == 2) {
            // In the body branch boldText is never read, so body cells keep the default colour
            // whatever the flag holds.
            if (area == 2) {
                textView.setSingleLine(singleLine ? (this.cutOff ? true : false)
                        : false);
                textView.setMaxLines(2);
                textView.setTextSize(singleLine ? (this.doubleSize ? PrintPreView.DOUBLE_PREVIEW_TEXT_SIZE-6
                        : PrintPreView.DEFAULT_PREVIEW_TEXT_SIZE-2)
                        : PrintPreView.DEFAULT_PREVIEW_TEXT_SIZE-2);
                textView.setBackground(useGrid ? (singleLine ? ContextCompat.getDrawable(context, R.drawable.mp_shape_field_preview_grid)
                        : ContextCompat.getDrawable(context, R.drawable.mp_shape_field_preview_nogrid))
                        : ContextCompat.getDrawable(context, R.drawable.mp_shape_field_preview_nogrid));
                textView.setTextColor(PrintPreView.DEFAULT_PREVIEW_TEXT_COLOR);
            } else {
                textView.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_field_preview_nogrid));
                textView.setTextColor(PrintPreView.DEFAULT_PREVIEW_TEXT_COLOR);
                textView.setTextSize(PrintPreView.DEFAULT_PREVIEW_TEXT_SIZE-2);
            }
        } else {
            if (area == 3) {
                // The same condition as in the other branches, cutOff && singleLine, written with
                // the operands in the other order.
                textView.setSingleLine(this.cutOff ? singleLine ? true : false : false);
                textView.setMaxLines(2);
                textView.setTextSize(singleLine ? (this.doubleSize ? PrintPreView.DOUBLE_PREVIEW_TEXT_SIZE-6
                        : PrintPreView.DEFAULT_PREVIEW_TEXT_SIZE-2)
                        : PrintPreView.DEFAULT_PREVIEW_TEXT_SIZE-2);
                textView.setTextColor(singleLine ?  (this.boldText ? PrintPreView.BLACK_PREVIEW_TEXT_COLOR
                        : PrintPreView.DEFAULT_PREVIEW_TEXT_COLOR):PrintPreView.DEFAULT_PREVIEW_TEXT_COLOR);
                textView.setBackground(useGrid ? (singleLine ?  ContextCompat.getDrawable(context, R.drawable.mp_shape_field_preview_grid)
                        : ContextCompat.getDrawable(context, R.drawable.mp_shape_field_preview_nogrid))
                        : ContextCompat.getDrawable(context, R.drawable.mp_shape_field_preview_nogrid));
            } else {
                textView.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_field_preview_nogrid));
                textView.setTextColor(PrintPreView.DEFAULT_PREVIEW_TEXT_COLOR);
                textView.setTextSize(PrintPreView.DEFAULT_PREVIEW_TEXT_SIZE-2);
            }
        }
        // The first cell in a row keeps a zero left margin, and each later cell overlaps its left
        // neighbour by one pixel.
        if (index != 0)
            textViewParams.leftMargin = border;
        textView.setText(text);
        // An extra line-spacing multiplier of 1.2 gives wrapped text more room between lines.
        textView.setLineSpacing(0f, 1.2f);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textViewParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(textViewParams);

        // Five dp is converted to pixels and applied equally on all four sides.
        int padding = UIHelper.dip2px(context, 5);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * 数据初始值
     */
    private void initData() {
        // Keeps the view's context for the child views and drawables made later.
        context = getContext();
        // 方向
        setOrientation(LinearLayout.VERTICAL);
        // Converted once here, so the margin is in pixels from then on.
        margin = UIHelper.dip2px(context, 8);

    }

    /**
     * Order matters because each add call appends at getChildCount(): header, then body, then
     * footer, then the note. The single requestLayout afterwards covers all the views added
     * through addViewInLayout.
     */
    private void initView() {
        addHeader();
        addBody();
        addFooter();
        addRemarksView();
        requestLayout();
    }

    /**
     * Call this after any setter, since the setters only change fields. All existing children are
     * removed first, so repeated calls rebuild the preview rather than stacking duplicates.
     */
    public void notifyDataChanged() {
        removeAllViews();
        initView();
    }

    public void setBoldText(boolean boldText) {
        this.boldText = boldText;
    }

    public void setCutOff(boolean cutOff) {
        this.cutOff = cutOff;
    }

    public void setDoubleSize(boolean doubleSize) {
        this.doubleSize = doubleSize;
    }

    public void setLinkedBody(boolean linkedBody) {
        this.linkedBody = linkedBody;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUseGrid(boolean useGrid) {
        this.useGrid = useGrid;
    }

}
