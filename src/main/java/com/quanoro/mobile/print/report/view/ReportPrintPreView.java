/*
 * Renders an on-screen preview of a printed report as a list whose header and footer are two
 * vertical LinearLayouts, with the table rows filled by the inherited setData(columns, rows,
 * width). The public setData(model, printData) reads the display flags, page width and caption
 * overrides from the model, turns the model into an OrderPrintData, trims and weights its columns,
 * then hands it to the private setData. The private setData clears the previous preview and calls
 * initView, which rebuilds everything in a fixed top-to-bottom order. All widths follow mWidth,
 * the pixel width derived from the millimetre page width, so the width must be set before the
 * rebuild.
 */
package com.quanoro.mobile.print.report.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.bean.Headers;
import com.quanoro.mobile.print.bill.bean.OrderPrintData;
import com.quanoro.mobile.print.bill.ui.bean.FieldCaption;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.bill.ui.view.PrintPreView;
import com.quanoro.mobile.print.bill.ui.view.TableListView;
import com.quanoro.mobile.print.printer.util.DateUtils;
import com.quanoro.mobile.print.provider.ReportPrintProvider;
import com.quanoro.mobile.print.report.MPReportPrintModelUtils;
import com.quanoro.mobile.print.report.MPReportPrintUtils;
import com.quanoro.mobile.print.utils.MPModelUtils;
import com.quanoro.mobile.print.utils.PrintAlgorithm;
import com.quanoro.mobile.print.utils.PrinterFactory;
import com.quanoro.mobile.print.utils.UIHelper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import me.box.plugin.printing.R;

public class ReportPrintPreView extends TableListView {

    public static float DEFAULT_PREVIEW_TEXT_SIZE = 14;
    /**
     * Equals 22, the default 14 plus 8; used for the title and for header rows flagged doubleHW.
     */
    public static float DOUBLE_PREVIEW_TEXT_SIZE = DEFAULT_PREVIEW_TEXT_SIZE + 8;
    public static int DEFAULT_PREVIEW_TEXT_COLOR = Color.parseColor("#333333");


    //订单实体
    private OrderPrintData printData;

    private Context context;
    private LinearLayout headerLayout;

    private LinearLayout footerLayout;


    /**
     * Pixel width of the page, recomputed by mm2Px whenever pageWidth changes; every row, header
     * and footer is sized to it.
     */
    private int mWidth;// 像素宽
    /**
     * Page width in millimetres; the default 105 applies only until setData supplies the model's
     * Widths.
     */
    private int pageWidth = 105;//毫米的宽

    /**
     * Set by the public setData from the model; initView reads it on each rebuild.
     */
    private boolean showPrintTime;
    private boolean showTec;

    //表头,表体更改字段
    private ArrayList<FieldCaption> headerChangeArray;
    private ArrayList<FieldCaption> bodyChangeArray;

    /**
     * Read once from the provider in initData; when false, setData passes each OrderPrintData to
     * controlPrintPermission before it is shown.
     */
    private boolean costPermission;

    /**
     * Notified by addNote, the last step of a rebuild, so it must be registered before setData to
     * see the callback.
     */
    private PrintPreView.OnLoadFinishListener finishListener;

    public ReportPrintPreView(Context context) {
        super(context);
        initData(context);
    }

    public ReportPrintPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    /**
     * Returns without building the table when bodys, bodyList or the column list is null.
     */
    private void addBodyView() {
        if (printData.bodys == null || printData.bodyList == null) {
            return;
        }
        ArrayList<Column> columns = printData.bodys.columns;
        if (columns == null) {
            return;
        }
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            // Overrides the caption in place on the shared Column; getChangedCaption gives "" for
            // the "empty" field, which isEmpty treats as no override, so the caption is kept.
            String changedCaption = getChangedCaption(2, column.field);
            if (!TextUtils.isEmpty(changedCaption)) {
                column.caption = changedCaption;
            }
        }
        setData(printData.bodys, printData.bodyList, mWidth);
    }

    /**
     * Builds one horizontal row per Headers entry and puts it in footerLayout when flag is 1,
     * otherwise in headerLayout.
     */
    private void addHeaders(List<Headers> headerList, int flag) {
        if (headerList == null) {
            return;
        }
        LinearLayout footerLine;
        for (int i = 0; i < headerList.size(); i++) {
            Headers headers = headerList.get(i);
            footerLine = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            footerLine.setOrientation(LinearLayout.HORIZONTAL);
            footerLine.setLayoutParams(layoutParams);

            List<Column> columns = headers.headerList;
            // The whole row shares one size: 22 for doubleHW rows, 14 otherwise.
            float textSize = headers.doubleHW ? DOUBLE_PREVIEW_TEXT_SIZE : DEFAULT_PREVIEW_TEXT_SIZE;

            for (int j = 0; j < columns.size(); j++) {
                Column column = columns.get(j);
                // Columns of type 4 or 0 are not cells; addRemarks adds them straight to the
                // layout, so they sit above this row, which is added only after the loop.
                if (column.type != 4 && column.type != 0) {
                    TextView view = new TextView(context);
                    // Width 0 with weight 1 splits the row evenly: three cells in a 600 px row get
                    // about 200 px each.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.weight = 1;
                    view.setTextSize(textSize);
                    view.setTextColor(DEFAULT_PREVIEW_TEXT_COLOR);
                    String changedCaption = getChangedCaption(1, column.field);
                    if (!TextUtils.isEmpty(changedCaption)) {
                        column.caption = changedCaption;
                    }
                    // A column with no caption still takes its share of the row but shows blank
                    // text.
                    view.setText(TextUtils.isEmpty(column.caption) ? "" : (column.caption + ":" + column.data));
                    // Keeps a cut-off row to one line instead of letting long values wrap.
                    if (headers.cutOff) {
                        view.setMaxLines(1);
                        view.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    view.setPadding(UIHelper.dip2px(context, 5), UIHelper.dip2px(context, 4), UIHelper.dip2px(context, 5), UIHelper.dip2px(context, 4));
                    view.setLayoutParams(param);
                    footerLine.addView(view);
                } else {
                    addRemarks(column);
                }
            }
            LinearLayout footer = flag == 1 ? footerLayout : headerLayout;
            footer.addView(footerLine);
        }
    }

    /**
     * Appends the disclaimer as the last footer view, then tells the listener the preview is
     * built.
     */
    private void addNote() {
        TextView view = new TextView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(mWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.setTextColor(DEFAULT_PREVIEW_TEXT_COLOR);
        view.setTextSize(DEFAULT_PREVIEW_TEXT_SIZE - 2);
        view.setPadding(UIHelper.dip2px(context, 5), UIHelper.dip2px(context, 15), UIHelper.dip2px(context, 5), UIHelper.dip2px(context, 15));
        view.setText("*注:预览仅供参考, 打印效果以实际为准");
        view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        footerLayout.addView(view);
        if (finishListener != null) {
            finishListener.onFinish();
            // onFinish runs first, then setFinished, each time a rebuild completes.
            finishListener.setFinished();
        }
    }

    private void addPrintTime() {

        TextView view = new TextView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(mWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.setTextColor(DEFAULT_PREVIEW_TEXT_COLOR);
        view.setTextSize(DEFAULT_PREVIEW_TEXT_SIZE);
        view.setPadding(UIHelper.dip2px(context, 5), UIHelper.dip2px(context, 4), UIHelper.dip2px(context, 5), UIHelper.dip2px(context, 4));
        // Stamps the time of building the preview, not of printing.
        view.setText("打印时间:" + DateUtils.getTime(System.currentTimeMillis()));
        footerLayout.addView(view);
    }

    private void addTec() {


        TextView view = new TextView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(mWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.setTextColor(DEFAULT_PREVIEW_TEXT_COLOR);
        view.setTextSize(DEFAULT_PREVIEW_TEXT_SIZE);
        view.setPadding(0, UIHelper.dip2px(context, 4), UIHelper.dip2px(context, 5), 0);
        view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Shows the provider's print description text.
        view.setText(printData.description);
        footerLayout.addView(view);
    }

    /**
     * Skipped when the data has no title; otherwise shown bold at double size, centred, with extra
     * space above and below.
     */
    private void addTitle() {
        if (printData.title == null) {
            return;
        }
        TextView view = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UIHelper.dip2px(context, 10);
        layoutParams.bottomMargin = UIHelper.dip2px(context, 15);
        view.setLayoutParams(layoutParams);
        view.setTextSize(DOUBLE_PREVIEW_TEXT_SIZE);
        view.getPaint().setFakeBoldText(true);
        view.setTextColor(DEFAULT_PREVIEW_TEXT_COLOR);
        view.setText(printData.title);
        view.setPadding(0, UIHelper.dip2px(context, 4), 0, UIHelper.dip2px(context, 4));
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        headerLayout.addView(view);
    }

    /**
     * Draws a 1 dp line across the full page width with the model name centred on it; the white
     * text background hides the line behind the name.
     */
    private void addWidthView() {

        RelativeLayout relativeLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UIHelper.dip2px(context, 5);
        relativeLayout.setLayoutParams(layoutParams);

        View widthView = new View(context);
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIHelper.dip2px(context, 1));
        viewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        widthView.setLayoutParams(viewParams);
        widthView.setBackgroundColor(ContextCompat.getColor(context, R.color.this_border_color));
        relativeLayout.addView(widthView);

        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textView.setTextSize(DEFAULT_PREVIEW_TEXT_SIZE);
        textView.setTextColor(ContextCompat.getColor(context, R.color.this_border_color));
        textView.setText(printData.modelName);
        textView.setLayoutParams(textParam);
        textView.setPadding(UIHelper.dip2px(context, 8), 0,
                UIHelper.dip2px(context, 8), 0);
        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.common_white));
        relativeLayout.addView(textView);
        headerLayout.addView(relativeLayout);
    }

    /**
     * Returns "" for the "empty" field, null when no list is set or no entry matches, otherwise
     * the matching title.
     */
    private String getChangedCaption(int type, String field) {
        if (TextUtils.equals(field, "empty")) {
            return "";
        }
        ArrayList<FieldCaption> captionArray;
        if (type == 1) {
            captionArray = headerChangeArray;
        } else {
            captionArray = bodyChangeArray;
        }
        if (captionArray == null) {
            return null;
        }
        // Searches from the end so that when a field appears twice the later entry wins.
        for (int i = captionArray.size() - 1; i >= 0; i--) {
            FieldCaption fieldCaption = captionArray.get(i);
            if (fieldCaption.field.equals(field)) {
                return fieldCaption.title;
            }
        }
        return null;
    }

    /**
     * The two layouts sit in the list as header and footer views, so they need AbsListView layout
     * params; called again on each rebuild so a changed mWidth takes effect.
     */
    private void initChildView() {
        // 表头
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(mWidth, AbsListView.LayoutParams.WRAP_CONTENT);
        headerLayout.setLayoutParams(layoutParams);
        // 表尾
        AbsListView.LayoutParams layoutParams2 = new AbsListView.LayoutParams(mWidth, AbsListView.LayoutParams.WRAP_CONTENT);
        footerLayout.setLayoutParams(layoutParams2);
    }

    /**
     * Runs from both constructors; the header and footer are attached to the list once here, and
     * later rebuilds only replace their children.
     */
    private void initData(Context context) {
        this.context = context;

        // Uses the default 105 mm, since no model has been applied yet.
        mm2Px();

        // The cast throws ClassCastException if the registered provider is not a
        // ReportPrintProvider.
        reportPrintProvider = (ReportPrintProvider) MPPrintManager.getPrintManager().getPrintProvider();
        costPermission = reportPrintProvider.isCostPermission();

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        footerLayout = new LinearLayout(context);
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        initChildView();
        addHeaderView(headerLayout);
        addFooterView(footerLayout);
    }

    /**
     * Rebuild order: width marker, title, header rows, separator, table, footer rows, then print
     * time, description and disclaimer when enabled.
     */
    private void initView() {
        // The parent must be a HorizontalScrollView with RelativeLayout params, or these casts
        // throw ClassCastException.
        HorizontalScrollView scrollView = (HorizontalScrollView) getParent();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // Makes the scroll container 10 dp wider than the page.
        layoutParams.width = mWidth + UIHelper.dip2px(context, 10);
        // 宽度
        addWidthView();
        // 标题
        addTitle();

        // 表头
        addHeaders(printData.headerList, 0);

        // A 2 px dark rule between the header rows and the table.
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#2b2a2a"));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        headerLayout.addView(line, lineParams);

        // 表格
        addBodyView();

        // 表尾
        addHeaders(printData.footerList, 1);


        // 打印时间
        if (showPrintTime) {
            addPrintTime();
        }

        if (showTec) {
            addTec();
        }
        // 注解
        addNote();
    }

    private ReportPrintProvider reportPrintProvider;

    /**
     * Derives the pixel width from pageWidth through PrinterFactory.getReallyWidth.
     */
    private void mm2Px() {
        mWidth = PrinterFactory.getReallyWidth(context, pageWidth);
    }

    private void setChangeArray(ArrayList<FieldCaption> headerChangeArray, ArrayList<FieldCaption> bodyChangeArray) {
        this.headerChangeArray = headerChangeArray;
        this.bodyChangeArray = bodyChangeArray;
    }

    /**
     * A null argument returns early and leaves the current preview on screen.
     */
    private void setData(OrderPrintData printData) {
        if (printData == null) {
            return;
        }
        if (!costPermission) {
            MPModelUtils.controlPrintPermission(printData);
        }
        this.printData = printData;
        // Clearing both layouts and the adapter first keeps repeated calls from stacking a second
        // copy of the preview.
        headerLayout.removeAllViews();
        footerLayout.removeAllViews();
        setAdapter(null);
        initChildView();
        initView();
    }

    /**
     * Align 2 pushes the image right: a 200 px bitmap on a 600 px page gets a left margin of 400;
     * align 1 centres it with (600 - 200) / 2 = 200; any other value keeps it at the left.
     */
    private void setImageParams(Bitmap bitmap, ImageView imageView, Column column) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int align = column.align;
        if (align == 2) {
            int margin = mWidth - bitmap.getWidth();
            layoutParams.setMargins(margin, 10, 0, 10);
        } else if (align == 1) {
            int margin = (int) ((mWidth - bitmap.getWidth()) / 2.0f);
            layoutParams.setMargins(margin, 10, 0, 10);
        } else {
            layoutParams.setMargins(0, 10, 0, 10);
        }
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(bitmap);
        // Type 4 columns go to the header, all other types to the footer, the same rule addRemarks
        // uses.
        LinearLayout container = column.type == 4 ? headerLayout : footerLayout;
        container.addView(imageView);
    }

    private void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
        mm2Px();
    }

    /**
     * Only lineType 2 columns produce a view; its text is the column's field value, not its data.
     */
    public void addRemarks(Column column) {
        if (column == null) {
            return;
        }
        String data = column.field;
        if (column.lineType == 2) {
            TextView view = new TextView(context);
            view.setLayoutParams(new LinearLayout.LayoutParams(mWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            view.setTextColor(DEFAULT_PREVIEW_TEXT_COLOR);
            view.setTextSize(DEFAULT_PREVIEW_TEXT_SIZE);
            view.setPadding(UIHelper.dip2px(context, 5), UIHelper.dip2px(context, 4), UIHelper.dip2px(context, 5), UIHelper.dip2px(context, 4));
            view.setText(data);
            LinearLayout container = column.type == 4 ? headerLayout : footerLayout;
            container.addView(view);
        }

    }

    /**
     * Empties the header, footer and table but leaves the header and footer attached for the next
     * setData.
     */
    public void resetData() {
        if (headerLayout != null) {
            headerLayout.removeAllViews();
        }

        if (footerLayout != null) {
            footerLayout.removeAllViews();
        }

        setAdapter(null);
    }

    /**
     * Does nothing for a null model; if the conversion gives null, the flags and width are updated
     * but the previous preview stays shown.
     */
    public void setData(PrintModelData model, PrintData printData) {
        if (model == null) {
            return;
        }
        mm2Px();

        // The description line shows only when the provider has a non-empty description and the
        // model's ShowTec is 1.
        showTec = !TextUtils.isEmpty(reportPrintProvider.getPrintDescription()) && model.ShowTec == 1;
        showPrintTime = model.ShowPrintTime == 1;
        // Stores the model's width in millimetres and recomputes mWidth from it.
        setPageWidth(model.Widths);
        setChangeArray(model.headerChangeArray, model.bodyChangeArray);
        OrderPrintData orderData = MPReportPrintModelUtils.Model2PrintData(model, printData);
        if (orderData == null) {
            return;
        }
        // Empty columns are dropped before totals and weights are set, so the weights are spread
        // over the remaining columns.
        MPReportPrintUtils.removeEmptyColumn(orderData);
        MPReportPrintUtils.setTotalColumn(orderData, reportPrintProvider.isShowTotal());
        // Recomputes the column weights for this page width from the raw body data before the
        // rebuild.
        PrintAlgorithm.resetPrintBodyWeight(orderData.bodys, printData.bodyData, pageWidth, true);
        setData(orderData);
    }

    public void setFinishListener(PrintPreView.OnLoadFinishListener finishListener) {
        this.finishListener = finishListener;
    }

}
