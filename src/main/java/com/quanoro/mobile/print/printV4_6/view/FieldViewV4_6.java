/*
 * Renders one editable row of a print template as a horizontal strip: a numbered row label, one
 * weighted caption box per Column, and a trailing arrow or link icon. setData builds the strip,
 * and it must run once the view has a parent and LinearLayout.LayoutParams. Tapping the row makes
 * the host PrintModelManagerV4_6 open the matching editor activity for result, passing the row
 * data and the row's index in the parent. A long press snapshots the row into a WindowManager
 * overlay; onTouch then moves that overlay and slides a red placeholder through the parent within
 * limits from shouldMoveView, and on release puts the row in the placeholder's slot and renumbers
 * the row labels. onLongClick and onTouch share the drag state (overlay tag, isViewOnDrag,
 * tipView, downRawY), and onLongClick relies on downRawY, which ACTION_DOWN in onTouch sets
 * earlier in the same gesture.
 */
package com.quanoro.mobile.print.printV4_6.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.bean.Headers;
import com.quanoro.mobile.print.bill.bean.RowData;
import com.quanoro.mobile.print.bill.ui.PrintModelField;
import com.quanoro.mobile.print.bill.ui.PrintModelManager;
import com.quanoro.mobile.print.bill.ui.PrintModelRemarks;
import com.quanoro.mobile.print.bill.ui.bean.FieldCaption;
import com.quanoro.mobile.print.bill.ui.graphic.GraphicManager;
import com.quanoro.mobile.print.printV4_6.PrintModelManagerV4_6;
import com.quanoro.mobile.print.utils.MoneyConversion;
import com.quanoro.mobile.print.utils.UIHelper;

import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.box.plugin.printing.R;

public class FieldViewV4_6 extends LinearLayout implements View.OnLongClickListener, View.OnTouchListener {

    /**
     * The row height (36dp). Drag math treats rowHeight + topMargin as the distance from one row
     * to the next.
     */
    private int rowHeight;               //每一行的高度
    /**
     * Vertical gap between rows in pixels (10dp by default, replaced by setTopMargin); also added
     * to the drag overlay's x position and to the row pitch in the drag math.
     */
    private int topMargin;             //每一行的上边距
    private int textColor;             //每一行的字体颜色
    /**
     * Row kind chosen by setData: 1 header, 2 body, 3 footer, 4 header remarks, 5 header graphic,
     * 6 footer graphic; 0 and any other value take the footer-remarks path in the click handler.
     */
    private int type;                   //View的类型
    /**
     * Tag on the row-label TextView, which updateRowTag finds with findViewWithTag to renumber
     * rows after a drop.
     */
    private static String ROW_TAG = "ROW_TAG";      //每一行标签的 TAG
    /**
     * Headers for types 1 and 3, Bodys for type 2, a Column for the single-column kinds; it is
     * also set as this view's tag, which shouldMoveView reads on sibling rows to find
     * RowData.linkBody.
     */
    private Object objectData;          //每一行的对象数据
    /**
     * Caption overrides searched from the end, so the latest entry for a field wins; it is also
     * forwarded to the field editor.
     */
    private ArrayList<FieldCaption> changeList;    //字段标题的修改记录
    /**
     * Host activity; initData casts the constructor context to it, and the click handler uses it
     * to launch the editors.
     */
    private PrintModelManagerV4_6 context;               //上下文
    private HashMap<String, Float> weightMap;               //存储每一列的 weight 值
    /**
     * Placeholder row inserted into the parent during a drag; null until a move lands within the
     * limits, and reset to null after the drop.
     */
    private TextView tipView;                  //用户拖拽某一行时，显示的提示框，提示已经到了哪一个位置。
    public OnPickListener pickListener;
    public OnRemoveListener removeListener;

    //--拖拽-------------------------------------------------------------
    private ImageView dragImageView;
    private WindowManager windowManager;                //顶层窗口接口
    private WindowManager.LayoutParams dragImageViewParams;       //拖拽的dragImageView 参数
    /**
     * Raw screen Y of the last ACTION_DOWN, used to place the overlay when the long press fires.
     */
    private int downRawY;
    /**
     * Values stored as dragImageView's tag to record whether the overlay is currently added to the
     * window manager.
     */
    private int DRAG_IMG_SHOW;
    private int DRAG_IMG_NOT_SHOW;
    /**
     * Set by onLongClick and cleared on ACTION_UP or ACTION_CANCEL; ACTION_MOVE only drags while
     * it is true.
     */
    private boolean isViewOnDrag;                    //是否在拖拽中
    //-----------------------------------------------------------------

    public FieldViewV4_6(Context context) {
        super(context);
        this.DRAG_IMG_SHOW = 1;
        this.DRAG_IMG_NOT_SHOW = 0;
        this.isViewOnDrag = false;
        this.initData(context);
    }

    public FieldViewV4_6(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.DRAG_IMG_SHOW = 1;
        this.DRAG_IMG_NOT_SHOW = 0;
        this.isViewOnDrag = false;
        this.initData(context);
    }

    public FieldViewV4_6(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.DRAG_IMG_SHOW = 1;
        this.DRAG_IMG_NOT_SHOW = 0;
        this.isViewOnDrag = false;
        this.initData(context);
    }

    /**
     * Joins the field names of the caption boxes with commas. The loop starts at 1 and stops
     * before the last child, which skips the row label and the trailing icon, and it passes over
     * children without a Column tag. Example: captions tagged a and b give "a,b"; a row with no
     * captions gives an empty string.
     */
    public String getFields() {
        StringBuilder builder = new StringBuilder();
        Column column;
        for (int i = 1; i < getChildCount() - 1; i++) {
            column = (Column) getChildAt(i).getTag();
            if (column == null) {
                continue;
            }
            builder.append(column.field);
            builder.append(",");
        }
        String str = builder.toString();
        if (str.endsWith(",")) {
            int j = str.length() - 1;
            str = str.substring(0, j);
        }
        return str;
    }

    public HashMap<String, Float> getWeightMap() {
        return this.weightMap;
    }

    /**
     * 长按拖拽每一行的方法
     *
     * @param view 用户长按的当前 view
     */
    @Override
    public boolean onLongClick(View view) {

        // Body rows (type 2) cannot be dragged; returning false leaves the long press unhandled.
        if (type == 2) {
            return false;
        }
        // Rebuilds the drawing cache so the copied bitmap shows the row as it is drawn now.
        this.destroyDrawingCache();
        this.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(getDrawingCache());
        dragImageViewParams.gravity = Gravity.TOP | Gravity.LEFT;

        /*--设置 dragImageView 拖拽显示的宽和高--*/
        dragImageViewParams.width = bitmap.getWidth();
        dragImageViewParams.height = bitmap.getHeight();

        /*--设置 dragImageView 拖拽显示的左边距--*/
        dragImageViewParams.x = this.topMargin + UIHelper.dip2px(context, 20.0F);

        /*--设置 dragImageView 拖拽显示的纵向位置--*/
        // Centers the image vertically on the touch point, e.g. downRawY 800 with height 120 gives
        // y 740.
        dragImageViewParams.y = this.downRawY - dragImageViewParams.height / 2;
        // The overlay takes neither touches nor focus, so the finger's events keep reaching this
        // row's onTouch while the image follows it.
        dragImageViewParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        dragImageViewParams.format = PixelFormat.TRANSLUCENT;
        dragImageViewParams.windowAnimations = 0;

        /*--先设置 dragImageView 没有显示--*/
        dragImageView.setTag(DRAG_IMG_NOT_SHOW);

        /*--再判断 dragImageView 是否显示，如显示，则销毁--*/
        if (dragImageView.getTag() != null && (Integer) dragImageView.getTag() == DRAG_IMG_SHOW) {
            windowManager.removeView(dragImageView);
            dragImageView.setTag(DRAG_IMG_NOT_SHOW);
        }

        /*--最后给 dragImageView 设置拖拽显示的位图--*/
        dragImageView.setImageBitmap(bitmap);
        // Detaches an overlay still attached from an earlier drag, because adding a view the
        // window manager already holds throws.
        if (dragImageView.getParent() != null) {
            windowManager.removeView(dragImageView);
        }

        /*--把 dragImageView 添加到顶层窗口--*/
        windowManager.addView(dragImageView, dragImageViewParams);

        /*--给 dragImageView 设置拖动 tag 为显示的标志位--*/
        dragImageView.setTag(DRAG_IMG_SHOW);

        /*--给 isViewOnDrag 设置是否在拖动的标志位--*/
        this.isViewOnDrag = true;
        /*--设置长按成功，返回 true--*/
        return true;
    }

    /**
     * dragView 拖拽到指定位置，显示拖拽到对应的位置
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Returns false for every event so the view's own touch handling still runs and can fire
        // the click and long-click listeners.
        switch (event.getAction()) {
            default:
                break;
            /*--落点--*/
            case MotionEvent.ACTION_DOWN:
                downRawY = (int) event.getRawY();
                break;
            /*--移动--*/
            case MotionEvent.ACTION_MOVE:
                if (isViewOnDrag) {
                    Rect screenRect = new Rect();
                    // Assumes the parent is a LinearLayout; its visible screen rectangle is the
                    // space the row can be dragged within.
                    LinearLayout parentView = (LinearLayout) getParent();
                    parentView.getGlobalVisibleRect(screenRect);
                    float moveY = event.getRawY();

                    // Outside the limits the overlay and placeholder stay where they were, but the
                    // gesture is still claimed below.
                    if (shouldMoveView(screenRect, moveY)) {
                        int x = UIHelper.dip2px(this.context, 20.0F);
                        dragImageViewParams.x = topMargin + x;
                        dragImageViewParams.y = ((int) (moveY - dragImageView.getHeight() / 2));
                        windowManager.updateViewLayout(dragImageView, dragImageViewParams);
                        addTipsView(this, screenRect, moveY);
                    }

                    // Stops ancestors such as a scroll container from intercepting the moves while
                    // a drag is in progress.
                    ViewParent layoutParent = getParent();
                    layoutParent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            /*--离开--*/
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only a drag whose overlay is showing is finished here; a release without a long
                // press just resets isViewOnDrag.
                if (dragImageView.getTag() != null && (Integer) dragImageView.getTag() == DRAG_IMG_SHOW) {

                    windowManager.removeView(dragImageView);
                    dragImageView.setTag(DRAG_IMG_NOT_SHOW);

                    // tipView exists only if a move landed within the limits; otherwise the row
                    // keeps its place.
                    if (tipView != null) {
                        LinearLayout parentView = (LinearLayout) getParent();
                        int position = parentView.indexOfChild(tipView);
                        tipView.setVisibility(View.INVISIBLE);
                        // Removing this row and reinserting it at the placeholder's old index
                        // lands it in the placeholder's slot once the placeholder is removed.
                        // Example: row at 1, placeholder at 3; removing the row shifts the
                        // placeholder to 2, inserting at 3 puts the row after it, and removing the
                        // placeholder leaves the row at 2, between the rows that framed the
                        // placeholder.
                        parentView.removeView(this);
                        parentView.addView(this, position);
                        // Undoes the GONE set when the placeholder first appeared.
                        setVisibility(View.VISIBLE);
                        parentView.removeView(tipView);
                        // Renumbers the labels because the move changed the row positions.
                        updateRowTag(parentView);
                        tipView = null;
                    }
                }
                isViewOnDrag = false;
                break;
        }
        return false;
    }

    /**
     * Replaces the overrides only with a non-empty list; null or empty input keeps the current
     * entries. Call it before setData so the captions pick them up.
     */
    public void setChangeList(ArrayList<FieldCaption> fieldsCaption) {

        if ((fieldsCaption != null) && (fieldsCaption.size() > 0)) {
            changeList.clear();
            changeList.addAll(fieldsCaption);
        }
    }

    /**
     * Builds a row from one Column, as used by the remarks and graphic kinds; a null column leaves
     * the type, data and children unchanged.
     */
    public void setData(int type, Column column) {

        if (column == null) {
            return;
        }
        this.type = type;
        this.objectData = column;
        ArrayList<Column> list = new ArrayList<>(1);
        list.add(column);
        setData(list);
    }

    /**
     * Types 1 and 3 build from Headers.headerList, and type 2 builds from Bodys.columns with
     * weights. Any other type stores the type and data but leaves the children as they are.
     * objectData must be the matching class, or the cast throws.
     */
    public void setData(int type, Object objectData, HashMap<String, Float> weightMap) {
        this.objectData = objectData;
        this.type = type;
        if ((type != 1) && (type != 3)) {
            if (type != 2) {
                return;
            }
            this.weightMap = weightMap;
            setData(((Bodys) objectData).columns, weightMap);
            return;
        }
        setData(((Headers) objectData).headerList);
    }

    public void setPickListener(OnPickListener pickListener) {
        this.pickListener = pickListener;
    }

    public void setRemoveListener(OnRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * Takes dp, stores pixels and writes them into the current layout params, so the view must
     * already have LinearLayout.LayoutParams; initView later applies the stored value again.
     */
    public void setTopMargin(int topMargin) {
        this.topMargin = UIHelper.dip2px(this.context, topMargin);
        ((LinearLayout.LayoutParams) getLayoutParams()).topMargin = this.topMargin;
    }

    /**
     * Numbers the rows 1, 2, 3 in order by writing into each child's ROW_TAG view, and stops at
     * the first child without one, so rows must form a leading run of the parent's children. The
     * counter is incremented before setText, so the first row gets 1.
     */
    public void updateRowTag(ViewGroup vg) {
        int i = 0;
        while (i < vg.getChildCount()) {
            TextView rowTextView = (TextView) vg.getChildAt(i).findViewWithTag(ROW_TAG);
            if (rowTextView == null) {
                break;
            }
            i++;
            rowTextView.setText("第" + MoneyConversion.getUpperNumber(i) + "行:");
        }
    }

    /**
     * Creates the 58dp row label, numbered by this row's index in the parent plus one; setData
     * must run after the view is added to a parent, or getParent returns null here.
     */
    private void addLineRowView() {

        TextView lineRowView = new TextView(this.context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIHelper.dip2px(this.context, 58.0F), LayoutParams.WRAP_CONTENT);

        layoutParams.rightMargin = UIHelper.dip2px(this.context, 5.0F);
        lineRowView.setTextSize(14);
        lineRowView.setTextColor(this.textColor);
        lineRowView.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        lineRowView.setLayoutParams(layoutParams);

        int index = ((ViewGroup) getParent()).indexOfChild(this) + 1;

        lineRowView.setText("第" + MoneyConversion.getUpperNumber(index) + "行:");

        lineRowView.setTag(ROW_TAG);
        addView(lineRowView);
    }

    /**
     * 添加右侧图标：链接表身时显示链接图标，否则显示右箭头
     */
    private void addRightArrow() {

        ImageView imageView = new ImageView(this.context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // A linked RowData gets the link icon at the top edge without a right margin; every other
        // row gets a centered arrow 10dp from the edge.
        if (objectData instanceof RowData && ((RowData) objectData).linkBody) {
            layoutParams.gravity = Gravity.END | Gravity.TOP;
            imageView.setImageResource(R.drawable.mp_image_linked1);
        } else {
            layoutParams.rightMargin = UIHelper.dip2px(this.context, 10.0F);
            layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            imageView.setImageResource(R.drawable.mp_right_arrow);
        }

        imageView.setLayoutParams(layoutParams);
        addView(imageView);
    }

    /**
     * Moves the placeholder to the parent index under the finger. The first call creates the
     * placeholder, inserts it and hides the dragged row with GONE, so the row keeps its index
     * while the placeholder shows where it would land.
     */
    private void addTipsView(View view, Rect rect, float rawY) {

        // Converts the finger position into a child index using a row pitch of rowHeight + topMargin.
        // At density 1 the pitch is 46px, so rawY - rect.top = 100 gives (100 + 10) / 46 = 2.
        int i = (int) ((rawY - rect.top + this.topMargin) / (this.rowHeight + this.topMargin));
        LinearLayout parentLayout = (LinearLayout) view.getParent();
        int indexView = parentLayout.indexOfChild(view);
        // The dragged row still occupies indexView, so targets at or past it shift one further.
        // Example: row at 1, a computed 2 becomes 3, which places the placeholder after the row at
        // 2.
        if (i >= indexView) {
            i += 1;
        }
        // Caps the insert index at childCount - 2 so the placeholder stays ahead of the parent's
        // last children.
        if (i >= parentLayout.getChildCount() - 2) {
            i = parentLayout.getChildCount() - 2;
        }
        if (this.tipView == null) {
            this.tipView = new TextView(this.context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.rowHeight);
            params.setMargins(0, this.topMargin, 0, 0);
            this.tipView.setBackground(ContextCompat.getDrawable(this.context, R.drawable.mp_shape_selected_rectangle_frame_red));
            tipView.setLayoutParams(params);
            parentLayout.addView(tipView, i);
            setVisibility(View.GONE);
            return;
        }
        // Reinserts only when the slot changed, so move events within the same row leave the
        // layout alone.
        View child = parentLayout.getChildAt(i);
        if (child != tipView) {
            parentLayout.removeView(tipView);
            parentLayout.addView(tipView, i);
        }
    }

    /**
     * Builds a zero-width caption box sized by weight with an 8dp right margin; the Column is kept
     * as its tag for getFields.
     */
    private TextView createCaptionView(Column column, float weight) {

        TextView textView = new TextView(this.context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = weight;
        layoutParams.rightMargin = UIHelper.dip2px(this.context, 8.0F);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(14);
        textView.setTextColor(this.textColor);
        textView.setGravity(Gravity.CENTER);
        textView.setBackground(ContextCompat.getDrawable(this.context, R.drawable.mp_shape_model_body_field));
        String field = column.field;
        String caption = getCaptionFromChangeArray(field);

        // An override from changeList wins; an empty or missing override falls back to the
        // column's own caption.
        if (TextUtils.isEmpty(caption)) {
            caption = column.caption;
        }
        // Column types 5 and 6 show the fixed mixed-text label, and so do types 0 and 4 unless
        // their lineType is 2. Types 0 and 4 with lineType 2 show the caption styled after a grey
        // text prefix, and all other types show the caption as it is.
        if ((column.type != 4) && (column.type != 0)) {
            if ((column.type == 5) || (column.type == 6)) {
                textView.setText("图文混排");
            } else {
                textView.setText(caption);
            }
        } else {
            if (column.lineType != 2) {

                textView.setText("图文混排");
            } else {

                textView.setText(Html.fromHtml("<font color = \"#333333\">文字:</font>" + "<font color = \"#8c8c8c\">" + caption + "</font>"));
            }
        }

        textView.setTag(column);

        return textView;
    }

    /**
     * Scans from the end so the most recent override for a field wins; it returns null when no
     * entry matches or the field is null.
     */
    private String getCaptionFromChangeArray(String field) {
        if ((this.changeList == null) || (field == null)) {
            return null;
        }
        for (int i = this.changeList.size() - 1; i >= 0; i--) {
            FieldCaption fieldCaption = this.changeList.get(i);
            if (field.equals(fieldCaption.field)) {
                return fieldCaption.title;
            }
        }
        return null;
    }

    private void initData(Context context) {

        // Throws ClassCastException unless the view is created with a PrintModelManagerV4_6
        // context.
        this.context = (PrintModelManagerV4_6) context;
        setOrientation(HORIZONTAL);
        this.changeList = new ArrayList<>();
        this.rowHeight = UIHelper.dip2px(context, 36.0F);
        this.topMargin = UIHelper.dip2px(context, 10.0F);
        this.textColor = ContextCompat.getColor(context, R.color.color_dark_text);

        this.dragImageView = new ImageView(getContext());
        this.dragImageViewParams = new WindowManager.LayoutParams();
        this.windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // The row is its own long-click and touch listener, so both drag callbacks see the same
        // state.
        setOnLongClickListener(this);
        setOnTouchListener(this);
    }

    /**
     * Requires existing LinearLayout.LayoutParams and a parent. It forces the row to full width,
     * rowHeight high and topMargin from the top, then adds the label, one caption per column and
     * the icon in that order, which getFields relies on.
     */
    private void initView(List<Column> list, HashMap<String, Float> hashMap) {

        setOnClickListener(onClickListener);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        layoutParams.height = this.rowHeight;
        layoutParams.width = -1;
        layoutParams.topMargin = this.topMargin;

        // Sibling rows read this tag in shouldMoveView to spot linked RowData.
        setTag(this.objectData);

        addLineRowView();
        float f;

        for (int j = 0; j < list.size(); j++) {
            Column column = list.get(j);
            f = 1.0F;
            if (hashMap != null) {

                // Example: sku 1.5 and grouppivot 0.5 give a weight of 2.0; if neither key is
                // present the sum is 0 and the weight falls back to 2. Columns missing from the
                // map, or every column when the map is null, get weight 1.
                if (TextUtils.equals("sku", column.field)) {
                    // sku 列的宽度包括 sku 与 grouppivot 两者的 weight
                    float skuWeight = hashMap.containsKey("sku") ? hashMap.get("sku").floatValue() : 0.0F;
                    float groupWeight = hashMap.containsKey("grouppivot") ? hashMap.get("grouppivot").floatValue() : 0.0F;
                    f = skuWeight + groupWeight;
                    if (f == 0.0F) {
                        f = 2.0F;
                    }
                } else if (hashMap.containsKey(column.field)) {
                    f = hashMap.get(column.field).floatValue();
                }
            }
            addView(createCaptionView(column, f));
        }

        addRightArrow();
    }

    /**
     * 判断 dragView 移动后的位置，是否在父容器 LinearLayout 可移动的上下边界内
     */
    private boolean shouldMoveView(Rect rect, float rawY) {

        LinearLayout parentLayout = (LinearLayout) getParent();
        float bottomOffset = 0.0F;   //底部需扣除的距离
        float topOffset = 0.0F;      //顶部需扣除的距离

        // A linked row is held inside the linked block. Header kinds (1, 4, 5) add one row pitch
        // to topOffset for each child above the first linked child. Footer kinds (0, 3, 6) add one
        // row pitch to bottomOffset for each child below the last linked child, counting up from
        // childCount - 2.
        if ((this.objectData != null) && (this.objectData instanceof RowData) && ((RowData) this.objectData).linkBody) {

            if ((type != 1) && (type != 4) && (type != 5)) {
                if ((type == 3) || (type == 0) || (type == 6)) {
                    for (int i = parentLayout.getChildCount() - 2; i >= 0; i--) {
                        Object tag = parentLayout.getChildAt(i).getTag();
                        if ((tag != null) && (tag instanceof RowData) && ((RowData) tag).linkBody) {
                            break;
                        }
                        bottomOffset += this.rowHeight + this.topMargin;
                    }
                }
            } else {

                for (int i = 0; i < parentLayout.getChildCount() - 2; i++) {
                    Object tag = parentLayout.getChildAt(i).getTag();
                    if ((tag != null) && (tag instanceof RowData) && ((RowData) tag).linkBody) {
                        break;
                    }
                    topOffset += this.rowHeight + this.topMargin;
                }
            }
        } else {

            // An unlinked row is kept out of the linked block. Header kinds add one row pitch to
            // bottomOffset for each linked child counted up from childCount - 2. Footer kinds add
            // one to topOffset for each linked child counted down from index 0. Type 2 gets no
            // offsets.
            if ((type != 1) && (type != 4) && (type != 5)) {
                if ((type == 3) || (type == 0) || (type == 6)) {
                    for (int i = 0; i < parentLayout.getChildCount() - 1; i++) {
                        Object tag = parentLayout.getChildAt(i).getTag();
                        if ((tag == null) || !(tag instanceof RowData) || !((RowData) tag).linkBody) {
                            break;
                        }
                        topOffset += this.rowHeight + this.topMargin;
                    }
                }
            } else {

                for (int i = parentLayout.getChildCount() - 2; i >= 0; i--) {
                    Object tag = parentLayout.getChildAt(i).getTag();
                    if ((tag == null) || !(tag instanceof RowData) || !((RowData) tag).linkBody) {
                        break;
                    }
                    bottomOffset += this.rowHeight + this.topMargin;
                }
            }
        }

        // Example at density 1 with rect 200 to 1000, rowHeight 36, topMargin 10 and a 36px
        // overlay: one leading linked row gives topOffset 46, so rawY must lie strictly between
        // 200 + 18 + 46 = 264 and 1000 - 36 - 0 - 35 = 929.
        float bottomDis = paramBottom(rect) - this.rowHeight - bottomOffset - UIHelper.dip2px(this.context, 35.0F);
        float topDis = rect.top + this.dragImageViewParams.height / 2.0F + topOffset;

        return (rawY < bottomDis) && (rawY > topDis);
    }

    private int paramBottom(Rect rect) {
        return rect.bottom;
    }

    private void setData(ArrayList<Column> list) {
        setData(list, null);
    }

    /**
     * Clears all children first, so a null list leaves an empty row and a repeated call rebuilds
     * the row rather than appending to it.
     */
    private void setData(ArrayList<Column> list, HashMap<String, Float> hashMap) {
        removeAllViews();

        if (list == null) {
            return;
        }
        initView(list, hashMap);
    }

    /**
     * 点击每一行，跳转到对应的编辑页面
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        /**
         * 根据 type 跳转不同的页面
         */
        @Override
        public void onClick(View view) {

            // Maps the type to a request code so the host can route the result; type 0 and unknown
            // values use the footer-remarks code.
            PrintModelManagerV4_6 context = FieldViewV4_6.this.context;
            int requestCode;
            if (type == 1) {
                requestCode = PrintModelManager.REQUEST_CODE_HEADER;
            } else if (type == 2) {
                requestCode = PrintModelManager.REQUEST_CODE_BODY;
            } else if (type == 3) {
                requestCode = PrintModelManager.REQUEST_CODE_FOOTER;
            } else if (type == 4) {
                requestCode = PrintModelManager.REQUEST_CODE_HEADER_REMARKS;
            } else if (type == 5) {
                requestCode = PrintModelManager.REQUEST_CODE_HEADER_GRAPHIC;
            } else if (type == 6) {
                requestCode = PrintModelManager.REQUEST_CODE_FOOTER_GRAPHIC;
            } else {
                requestCode = PrintModelManager.REQUEST_CODE_FOOTER_REMARKS;
            }

            Intent intent;

            // Single-column kinds send their Column with the type as source: remarks kinds (0, 4)
            // with lineType 2 open PrintModelRemarks, and every other case opens GraphicManager.
            if ((type != 1) && (type != 2) && (type != 3)) {
                Column column = (Column) objectData;
                if ((type != 0) && (type != 4)) {
                    intent = new Intent(context, GraphicManager.class);
                } else if (column.lineType == 2) {
                    intent = new Intent(context, PrintModelRemarks.class);
                } else {
                    intent = new Intent(context, GraphicManager.class);
                }
                intent.putExtra("source", type);
                intent.putExtra("data", column);

            } else {

                // Header, body and footer rows open PrintModelField with the section data, the
                // field list for body (2) or header/footer (1), and the caption overrides, plus
                // either the body weights or the fields already in use.
                intent = new Intent(context, PrintModelField.class);
                if (type == 2) {
                    intent.putExtra("data", (Bodys) objectData);
                } else {
                    intent.putExtra("data", (Headers) objectData);
                }

                intent.putExtra("field", context.getField(type == 2 ? 2 : 1));
                intent.putExtra("type", type);
                intent.putParcelableArrayListExtra("change", changeList);

                if (type == 2) {
                    intent.putExtra("weight", weightMap);
                } else {
                    Serializable existFields = context.getExistField((Headers) objectData, type);
                    intent.putExtra("existfields", existFields);
                }
            }

            if (pickListener != null) {
                pickListener.onPick(FieldViewV4_6.this);
            }

            ViewGroup parent = (ViewGroup) getParent();

            intent.putExtra("modelData", context.getModelData());
            // The row's index in the parent travels with the request, so the result can be matched
            // back to this row.
            intent.putExtra("modelIndex", parent.indexOfChild(FieldViewV4_6.this));

            context.startActivityForResult(intent, requestCode);
        }
    };

    /**
     * Receives the row that is about to open its editor, called from the click handler before the
     * activity starts.
     */
    public static interface OnPickListener {
        public abstract void onPick(FieldViewV4_6 view);
    }

    public static interface OnRemoveListener {
        public abstract void onRemove(View view);
    }
}
