/*
 * Builds an on-screen preview of a printed bill as a list whose header and footer are two vertical
 * LinearLayouts, and both are refilled from scratch on every data load. The public setData sets
 * the page width and caption overrides, then lets SumUtils compute an OrderPrintData. Its callback
 * rebalances body column weights and calls the private setData, which clears both layouts and the
 * adapter and runs initView. initView appends, in order, the model-name rule, title, header rows,
 * body table, footer rows, optional print time and description, and a closing note that fires the
 * load-finish listener. All widths derive from mWidth, so it must be current before the layouts
 * are rebuilt.
 */
package com.quanoro.mobile.print.bill.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.bean.Headers;
import com.quanoro.mobile.print.bill.bean.OrderPrintData;
import com.quanoro.mobile.print.bill.ui.bean.FieldCaption;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.bill.ui.utils.BitmapCacheUtils;
import com.quanoro.mobile.print.printer.util.DateUtils;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.provider.defaults.SumUtils;
import com.quanoro.mobile.print.scan.QRCodeUtil;
import com.quanoro.mobile.print.utils.ImageTools;
import com.quanoro.mobile.print.utils.MPModelUtils;
import com.quanoro.mobile.print.utils.PrintAlgorithm;
import com.quanoro.mobile.print.utils.PrinterFactory;
import com.quanoro.mobile.print.utils.UIHelper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import me.box.plugin.printing.R;

import static com.quanoro.mobile.print.utils.UIHelper.dip2px;

public class PrintPreView extends TableListView {

    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private OrderPrintData printData;

    /**
     * Text sizes in sp for normal and double-height rows; they are public and non-final, and
     * TableItemManager reads the default one for body cells.
     */
    public static float DEFAULT_PREVIEW_TEXT_SIZE = 14f;
    public static float DOUBLE_PREVIEW_TEXT_SIZE = 22f;

    /**
     * Normal text is dark grey; rows flagged boldText are drawn in pure black instead.
     */
    public static int DEFAULT_PREVIEW_TEXT_COLOR = Color.parseColor("#333333");
    public static int BLACK_PREVIEW_TEXT_COLOR = Color.parseColor("#000000");

    /**
     * Padding values in dp, converted with dip2px at each use.
     */
    public static final int MARGIN_LEFT = 5;
    public static final int MARGIN_TOP = 4;
    public static final int MARGIN_TOP_GRID = 6;

    /**
     * Page width handed to PrinterFactory.getReallyWidth to obtain mWidth in pixels; the public
     * setData replaces it with the model's Widths.
     */
    int pageWidth = 105;

    /**
     * Mirrors bodys.useGrid of the current data; when true, initView draws no dividing line
     * directly above or below the body.
     */
    private boolean useGrid = false;

    private Context context;

    /**
     * Set by the public setData and read in initView to decide whether the print time and the
     * description line are appended.
     */
    private boolean showTime, showTec;

    private OnLoadFinishListener finishListener;

    /**
     * Caption overrides from the model, searched by getChangedCaption; a null list means no
     * overrides for that section.
     */
    private ArrayList<FieldCaption> headerChangeArray, bodyChangeArray;

    public PrintPreView(Context context) {
        super(context);
        initData(context);
    }

    public PrintPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    /**
     * Read once at construction; when false, each loaded OrderPrintData is passed through
     * MPModelUtils.controlPrintPermission before it is displayed.
     */
    private boolean costPermission;

    /**
     * Computes mWidth before creating the layouts because initChildView sizes both to it. The
     * header and footer are registered once here and are only emptied later, never re-added. The
     * cast assumes MPPrintManager holds a BillPrintProvider and throws ClassCastException
     * otherwise.
     */
    private void initData(Context context) {
        this.context = context;
        mm2Px();

        MPPrintManager printManager = MPPrintManager.getPrintManager();
        BillPrintProvider printProvider = (BillPrintProvider) printManager.getPrintProvider();
        costPermission = printProvider.isCostPermission();

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        footerLayout = new LinearLayout(context);
        footerLayout.setOrientation(LinearLayout.VERTICAL);

        initChildView();

        addHeaderView(headerLayout);
        addFooterView(footerLayout);
    }

    /**
     * Preview width in pixels from mm2Px; every row, line and image is sized or positioned against
     * it, so a stale value misaligns the layout.
     */
    private int mWidth;

    /**
     * Reapplies mWidth to both container layouts; the private setData calls it again because the
     * page width may have changed since construction.
     */
    private void initChildView() {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout.setLayoutParams(layoutParams);
        layoutParams = new AbsListView.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerLayout.setLayoutParams(layoutParams);
    }

    private void initView() {
        // Requires the parent to be a HorizontalScrollView with RelativeLayout params; the
        // scroller is widened to mWidth plus 10dp so the whole page fits.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((HorizontalScrollView) getParent()).getLayoutParams();
        layoutParams.width = mWidth + UIHelper.dip2px(context, 10);
        // Call order fixes vertical order, since each helper appends to the end of headerLayout or
        // footerLayout.
        addWidthView();
        addTitle();
        addHeaders(printData.headerList, 0);
        // A separator goes under the headers only when the body is not a grid and the last header
        // row is not a grid; a null or empty header list gives no line.
        if (!useGrid && (printData.headerList != null && printData.headerList.size() > 0 && !printData.headerList.get(printData.headerList.size() - 1).useGrid)) {
            addDividingLine(0);
        }
        addBodyView();
        // A separator goes between body and footers only when the body has columns and the first
        // footer row is not a grid.
        if (!useGrid && (printData.bodys != null && printData.bodys.columns != null && printData.bodys.columns.size() > 0) && (printData.footerList != null && printData.footerList.size() > 0 && !printData.footerList.get(0).useGrid)) {
            addDividingLine(1);
        }
        addHeaders(printData.footerList, 1);
        // A separator follows the footers only when the print time comes next and the last footer
        // row is not a grid.
        if ((printData.footerList != null && printData.footerList.size() > 0 && !printData.footerList.get(printData.footerList.size() - 1).useGrid && showTime)) {
            addDividingLine(1);
        }
        if (showTime) {
            // With no footer rows, the line above the print time is drawn here instead, provided
            // the body has columns and is not a grid.
            if ((printData.bodys != null && printData.bodys.columns != null && printData.bodys.columns.size() > 0)
                    && (!printData.bodys.useGrid && (printData.footerList == null || printData.footerList.size() == 0))) {
                addDividingLine(1);
            }
            addPrintTime();
        }
        if (showTec) {
            addTec();
        }
        // The note is always last, and it is also where the finish listener fires.
        addNote();
    }

    /**
     * type 1 appends to the footer and any other value to the header; the line's look comes
     * entirely from the mp_shape_print_dividing drawable.
     */
    private void addDividingLine(int type) {
        View viewLine = new View(context);
        viewLine.setLayoutParams(new AbsListView.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        viewLine.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_dividing));
        if (type == 1) footerLayout.addView(viewLine);
        else headerLayout.addView(viewLine);
    }

    /**
     * Appends one horizontal row per Headers entry to the header (type 0) or footer (type 1),
     * turning each non-image Column into an equal-weight cell. Columns of display type 5 or 6 go
     * to addRemarks as images instead, so a row can hold fewer cells than columns.
     */
    private void addHeaders(List<Headers> headerList, int type) {
        if (headerList == null) return;

        int size = headerList.size();

        for (int i = 0; i < size; i++) {
            Headers headers = headerList.get(i);
            LinearLayout rowLayout = new LinearLayout(context);
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Rows after the first are pulled up 2px so the borders of adjacent rows overlap.
            if (i > 0) rowLayoutParams.topMargin = -2;
            rowLayout.setLayoutParams(rowLayoutParams);

            List<Column> rows = headers.headerList;

            float textSize = headers.doubleHW ? DOUBLE_PREVIEW_TEXT_SIZE : DEFAULT_PREVIEW_TEXT_SIZE;
            for (int j = 0; j < rows.size(); j++) {
                Column rowChild = rows.get(j);

                int displayType = rowChild.type;

                if (displayType == 5 || displayType == 6) {
                    addRemarks(rowChild);
                    continue;
                }

                TextView textView = new TextView(context);
                // Width 0 with weight 1 splits the row evenly, and height -1 (MATCH_PARENT) makes
                // the cells in a row share its height. Cells after the first shift left 2px so
                // their side borders overlap.
                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, -1);
                cellParams.weight = 1;
                if (j != 0) cellParams.leftMargin = -2;

                textView.setTextSize(textSize);
                textView.setTextColor(headers.boldText ? BLACK_PREVIEW_TEXT_COLOR : DEFAULT_PREVIEW_TEXT_COLOR);


                String text;
                // Types 0 and 4 print field as literal text; other types show caption:data, after
                // first replacing the caption with any header override. The override is written
                // back into the Column, so it stays in the data. A blank caption hides the whole
                // text: caption " " with data 12 shows nothing, while caption Total shows
                // Total:12.
                if (rowChild.type == 0 || rowChild.type == 4) {
                    text = rowChild.field;
                } else {
                    String temp = getChangedCaption(TYPE_HEADER, rowChild.field);
                    if (!TextUtils.isEmpty(temp)) rowChild.caption = temp;

                    if (TextUtils.isEmpty(rowChild.caption.trim())) text = "";
                    else
                        text = rowChild.caption + ":" + rowChild.data;

                }
                textView.setText(text);
                // cutOff rows are limited to one line, so long values are clipped instead of
                // wrapping.
                if (headers.cutOff) {
                    textView.setMaxLines(1);
                    textView.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                textView.setPadding(dip2px(context, MARGIN_LEFT), dip2px(context, MARGIN_TOP), dip2px(context, MARGIN_LEFT), dip2px(context, MARGIN_TOP));
                if (headers.useGrid) {
                    textView.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_grid));
                }
                // A header grid row not linked to the body gets a 10dp gap below when it is the
                // last header row or when the next row is a linked grid row. A footer grid row
                // gets 10dp above when it is the first footer row or follows a linked row. Linked
                // grid rows get a -1px margin toward the body so their border meets the table's.
                if (headers.useGrid) {
                    if (!headers.linkBody) {
                        if (type == 0) {
                            if (i != headerList.size() - 1 && headerList.get(i + 1).linkBody && headerList.get(i + 1).useGrid) {
                                cellParams.bottomMargin = dip2px(context, 10);

                            } else if (i == headerList.size() - 1) {
                                cellParams.bottomMargin = dip2px(context, 10);

                            }
                        } else if (type == 1) {
                            if (i == 0 || headerList.get(i - 1).linkBody) {
                                cellParams.topMargin = dip2px(context, 10);
                            }
                        }
                    } else {
                        if (type == 0) {
                            cellParams.bottomMargin = -1;
                        } else{
                            cellParams.topMargin = -1;
                        }
                    }
                }
                textView.setLayoutParams(cellParams);

                rowLayout.addView(textView);
            }
            // type 1 sends the row to the footer, anything else to the header.
            if (type == 1) footerLayout.addView(rowLayout);
            else headerLayout.addView(rowLayout);
        }
    }

    /**
     * Appends the fixed disclaimer in a font 2sp smaller, then notifies the listener. Because
     * initView ends here, onFinish runs after every rebuild, not just the first, and setFinished
     * only records that it has happened.
     */
    private void addNote() {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(DEFAULT_PREVIEW_TEXT_COLOR);
        textView.setTextSize(DEFAULT_PREVIEW_TEXT_SIZE - 2f);
        textView.setPadding(dip2px(context, MARGIN_LEFT), dip2px(context, 15), dip2px(context, MARGIN_LEFT), dip2px(context, 15));
        textView.setText("*注:预览仅供参考, 打印效果以实际为准");
        textView.setGravity(Gravity.CENTER);
        footerLayout.addView(textView);
        if (finishListener != null) {
            finishListener.onFinish();
            finishListener.setFinished();
        }
    }

    private void addPrintTime() {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(DEFAULT_PREVIEW_TEXT_COLOR);
        textView.setTextSize(DEFAULT_PREVIEW_TEXT_SIZE);
        textView.setPadding(dip2px(context, MARGIN_LEFT), dip2px(context, MARGIN_TOP), dip2px(context, MARGIN_LEFT), dip2px(context, MARGIN_TOP));
        // The time is taken when the preview is built, not when the bill prints.
        textView.setText("打印时间:" + DateUtils.getTime(System.currentTimeMillis()));
        footerLayout.addView(textView);
    }

    private void addTec() {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(DEFAULT_PREVIEW_TEXT_COLOR);
        textView.setTextSize(DEFAULT_PREVIEW_TEXT_SIZE);
        textView.setPadding(0, dip2px(context, 4), dip2px(context, 5), 0);
        textView.setGravity(Gravity.CENTER);
        // Shows printData.description centered, with no label.
        textView.setText(printData.description);
        footerLayout.addView(textView);
    }

    private void addTitle() {
        // Skipped only when title is null; an empty title still adds a blank 22sp row with its
        // margins.
        if (printData.title == null) return;

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.topMargin = dip2px(context, 10);
        linearLayoutParams.bottomMargin = dip2px(context, 15);
        textView.setLayoutParams(linearLayoutParams);
        textView.setTextSize(DOUBLE_PREVIEW_TEXT_SIZE);
        textView.getPaint().setFakeBoldText(true);
        textView.setTextColor(DEFAULT_PREVIEW_TEXT_COLOR);
        textView.setText(printData.title);
        textView.setPadding(0, dip2px(context, MARGIN_TOP), 0, dip2px(context, MARGIN_TOP));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        headerLayout.addView(textView);
    }

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_BODY = 2;

    /**
     * Returns the replacement caption for field from the header or body override list, or null
     * when none applies. The list is scanned from the end, so for duplicate fields the last entry
     * wins. The field "empty" returns an empty string, which callers treat like no override
     * because they only apply non-empty results.
     */
    private String getChangedCaption(int type, String field) {
        if (TextUtils.equals(field, ("empty"))) return "";
        ArrayList<FieldCaption> changeArray = type == TYPE_HEADER ? headerChangeArray : bodyChangeArray;
        if (changeArray == null) {
            return null;
        }

        for (int i = changeArray.size() - 1; i >= 0; i--) {
            FieldCaption fieldCaption = changeArray.get(i);
            // Each FieldCaption needs a non-null field, since equals is called on it.
            if (fieldCaption.field.equals(field)) return fieldCaption.title;
        }

        return null;
    }

    /**
     * Converts pageWidth into mWidth through PrinterFactory; views built afterwards use the new
     * value, while views already built keep the old one.
     */
    private void mm2Px() {
        mWidth = PrinterFactory.getReallyWidth(context, pageWidth);
    }

    /**
     * Draws a 1dp horizontal rule across the full width with the model name centered on it; the
     * text's white background hides the line behind it, so the name appears to break the rule.
     */
    private void addWidthView() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UIHelper.dip2px(context, 5);
        relativeLayout.setLayoutParams(layoutParams);

        View lineView = new View(context);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(-1, dip2px(context, 1));
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        lineView.setLayoutParams(layoutParams1);
        lineView.setBackgroundColor(ContextCompat.getColor(context, R.color.this_border_color));
        relativeLayout.addView(lineView);

        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textView.setTextSize(DEFAULT_PREVIEW_TEXT_SIZE);
        textView.setTextColor(ContextCompat.getColor(context, R.color.this_border_color));
        textView.setText(printData.modelName);
        textView.setLayoutParams(layoutParams2);
        textView.setPadding(dip2px(context, 8), 0, dip2px(context, 8), 0);
        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.common_white));
        relativeLayout.addView(textView);
        headerLayout.addView(relativeLayout);
    }


    /**
     * Computes the left margin from mWidth and the bitmap width, then appends the image: types 4
     * and 5 to the header, all others to the footer. Types 5 and 6 are always centered; others
     * follow align (1 center, 2 right, otherwise left). For example, mWidth 600 and a 192px QR
     * code give a margin of 204 when centered and 408 when right-aligned. Vertical margins are 10
     * raw pixels, not dp.
     */
    private void setImageParams(Bitmap bitmap, ImageView imageView, Column rowChild) {
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int displayType = rowChild.type;

        if (displayType == 5 || displayType == 6) {
            int marginLeft = (int) ((mWidth - bitmap.getWidth()) / 2f);
            imgParams.setMargins(marginLeft, 10, 0, 10);
        } else {
            int align = rowChild.align;
            if (align == 1) {
                int marginLeft = (int) ((mWidth - bitmap.getWidth()) / 2f);
                imgParams.setMargins(marginLeft, 10, 0, 10);
            } else if (align == 2) {
                int marginLeft = mWidth - bitmap.getWidth();
                imgParams.setMargins(marginLeft, 10, 0, 10);
            } else {
                imgParams.setMargins(0, 10, 0, 10);
            }
        }
        imageView.setLayoutParams(imgParams);
        imageView.setImageBitmap(bitmap);
        if (rowChild.type == 4 || rowChild.type == 5) {
            headerLayout.addView(imageView);
        } else {
            footerLayout.addView(imageView);
        }
    }

    /**
     * 设置数据
     *
     * @param printData 补充数据
     */
    private void setData(OrderPrintData printData) {
        // null data leaves the previous preview untouched.
        if (printData == null) return;
        this.printData = printData;
        if (!costPermission)
            MPModelUtils.controlPrintPermission(printData);
        useGrid = printData.bodys != null && printData.bodys.useGrid;
        // Everything is cleared first because initView only appends, so a second load would
        // otherwise duplicate the header and footer content.
        headerLayout.removeAllViews();
        footerLayout.removeAllViews();
        setAdapter(null);
        // Widths are reapplied since setPageWidth may have changed mWidth after construction.
        initChildView();
        initView();
    }

    /**
     * Needs bodys, bodyList and bodys.columns all non-null, otherwise the body is skipped. Body
     * caption overrides are written into each Column before the inherited three-argument setData
     * receives the columns, the rows and mWidth.
     */
    private void addBodyView() {
        if (printData.bodys == null || printData.bodyList == null || printData.bodys.columns == null)
            return;

        for (int i = 0; i < printData.bodys.columns.size(); i++) {
            Column rowChild = printData.bodys.columns.get(i);
            String temp = getChangedCaption(TYPE_BODY, rowChild.field);
            if (!TextUtils.isEmpty(temp)) rowChild.caption = temp;
        }

        setData(printData.bodys, printData.bodyList, mWidth);
    }

    private void setChangeArray(ArrayList<FieldCaption> headerChangeArray, ArrayList<FieldCaption> bodyChangeArray) {
        this.headerChangeArray = headerChangeArray;
        this.bodyChangeArray = bodyChangeArray;
    }

    /**
     * 补充某一项
     *
     * @param rowChild 向下添加的数据项
     */
    public void addRemarks(Column rowChild) {
        // Appends one extra item. Types 5 and 6 are pictures loaded by field from the print image
        // host path and scaled uniformly to mWidth wide. For example, a 300px-wide image at mWidth
        // 600 is doubled to 600, which gives a zero centering margin. A missing graphicBean or a
        // failed load adds nothing.
        if (rowChild == null) return;
        int displayType = rowChild.type;
        if (displayType == 5 || displayType == 6) {
            if (rowChild.graphicBean == null) return;
            ImageView imageView = new ImageView(context);
            Bitmap bitmap = ImageTools.getBitmap(BitmapCacheUtils.PRINT_IMAGE_PATH_HOST, rowChild.field);
            if (bitmap != null) {
                float scale = mWidth / (bitmap.getWidth() * 1f);
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                setImageParams(bitmap, imageView, rowChild);
            }
            return;
        }

        String test = rowChild.field;
        // Other types choose content by lineType: 2 is plain text (header for type 4, footer
        // otherwise), 3 a 192x192 QR code of the field, 4 a bitmap from ImageTools.stringToBitmap,
        // and 5 an image loaded with the arguments 100dp*2+10 and 100dp. Any other lineType adds
        // nothing.
        int lineType = rowChild.lineType;
        if (lineType == 2) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextColor(DEFAULT_PREVIEW_TEXT_COLOR);
            textView.setTextSize(DEFAULT_PREVIEW_TEXT_SIZE);
            textView.setPadding(dip2px(context, MARGIN_LEFT), dip2px(context, MARGIN_TOP), dip2px(context, MARGIN_LEFT), dip2px(context, MARGIN_TOP));
            textView.setText(test);

            if (rowChild.type == 4) headerLayout.addView(textView);
            else footerLayout.addView(textView);
        } else {
            ImageView imageView = new ImageView(context);
            Bitmap bitmap = null;
            if (lineType == 3) {
                bitmap = QRCodeUtil.createQRCode(test, 192, 192);
            } else if (lineType == 4) {
                bitmap = ImageTools.stringToBitmap(test);
            } else if (lineType == 5) {
                int height = dip2px(context, 100);
                bitmap = ImageTools.getBitmap(BitmapCacheUtils.PRINT_IMAGE_PATH_HOST, test, height * 2 + 10, height);
                // A failed lineType 5 load adds nothing.
                if (bitmap == null) return;
            } else {
                return;
            }

            setImageParams(bitmap, imageView, rowChild);
        }
    }

    /**
     * 设置数据
     */
    @SuppressLint("StaticFieldLeak")
    private class SetDataAsyncTask extends AsyncTask<Void, Void, OrderPrintData> {

        final PrintData printData;
        final boolean printAllSku;
        final int pageWidth;

        final PrintModelData modelData;

        /**
         * Holds the inputs for one background computation: SumUtils runs off the main thread, and
         * onPostExecute passes the result to the private setData on the main thread.
         */
        public SetDataAsyncTask(PrintModelData modelData, PrintData printData, boolean printAllSku, int pageWidth) {
            this.modelData = modelData;
            this.printData = printData;
            this.printAllSku = printAllSku;
            this.pageWidth = pageWidth;
        }

        @Override
        protected OrderPrintData doInBackground(Void... voids) {
            // sumPrintData reports through a callback, so the latch makes this thread wait until
            // mData is set, and countDown before await returns makes that write visible here. If
            // interrupted, the stack trace is printed and the possibly null mData is returned,
            // which setData ignores.
            CountDownLatch latch = new CountDownLatch(1);
            SumUtils.sumPrintData(modelData, printData, printAllSku, data -> {
                mData = data;
                latch.countDown();
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Column weights are recalculated against pageWidth only when a result exists.
            if (mData != null)
                PrintAlgorithm.resetPrintBodyWeight(mData.bodys, printData.bodyData, pageWidth, mData.bodys != null && mData.bodys.useGrid);
            return mData;
        }

        @Override
        protected void onPostExecute(OrderPrintData orderPrintData) {
            setData(orderPrintData);
        }

        private OrderPrintData mData;
    }

    /**
     * 重置数据
     */
    public void resetData() {
        // Empties both layouts and the adapter; stored data, flags and widths are kept.
        if (headerLayout != null) headerLayout.removeAllViews();
        if (footerLayout != null) footerLayout.removeAllViews();
        setAdapter(null);
    }

    /**
     * Recomputes mWidth right away so the next rebuild uses the new page width.
     */
    private void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
        mm2Px();
    }


    /**
     * @param modelData   模板
     * @param printData   数据
     * @param showTime    是否显示打印时间
     * @param showTec     是否显示技术支持
     * @param printAllSku 是否打印所有货品数据
     */
    public void setData(PrintModelData modelData, PrintData printData, boolean showTime, boolean showTec, boolean printAllSku) {
        if (modelData == null) return;
        // mWidth is computed from the old pageWidth first and then again from modelData.Widths by
        // setPageWidth, so the rebuild uses the model's width.
        mm2Px();
        this.showTec = showTec;
        this.showTime = showTime;
        setPageWidth(modelData.Widths);
        setChangeArray(modelData.headerChangeArray, modelData.bodyChangeArray);
        // The flags and overrides are stored before this call so the rebuild sees them. The
        // callback drops null results, rebalances body weights for the page width, then rebuilds
        // through the private setData.
        SumUtils.sumPrintData(modelData, printData, printAllSku, data -> {
            if (data == null) return;
            PrintAlgorithm.resetPrintBodyWeight(data.bodys, printData.bodyData, pageWidth, data.bodys != null && data.bodys.useGrid);
            setData(data);
        });
    }

    public void setFinishListener(OnLoadFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Called at the end of each rebuild; finished starts false and becomes true after the first
     * onFinish, so callers can check with isFinish whether a preview has completed.
     */
    public static abstract class OnLoadFinishListener {
        public abstract void onFinish();

        private boolean finished = false;

        public boolean isFinish() {
            return finished;
        }

        public void setFinished() {
            this.finished = true;
        }
    }

}
