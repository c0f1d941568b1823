/*
 * A horizontal row in a print-template editor that shows one editable item and opens an editor
 * activity for it when tapped. The item is either the caption list of a Headers or Bodys, or a
 * single Column. setData clears the row and rebuilds it: one weighted caption TextView per column
 * tagged with its Column, thin separators between them, and a trailing arrow or link icon. A tap
 * puts the row's data, the caption edits, the host's model data and this row's index in its parent
 * into an Intent, then starts it for a result on the host, which must be a PrintModelManager. A
 * long press (not for type 2) shows a snapshot of the row in a WindowManager overlay, onTouch
 * moves it with a red placeholder row, and on release the row is reinserted where the placeholder
 * stood.
 */
package com.quanoro.mobile.print.bill.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.quanoro.mobile.print.utils.UIHelper;

import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.box.plugin.printing.R;

/**
 * 单据列字段编辑项
 */

public class FieldView extends LinearLayout implements View.OnLongClickListener,View.OnTouchListener{
    /**
     * Bound model: a Headers or Bodys for caption rows, a Column for single-item rows; it is also
     * set as this view's tag, which is how shouldMoveView reads sibling rows.
     */
    private Object objectData;
    /**
     * Set only by setData for type 2 rows; it supplies the column layout weights and is sent to
     * the editor under "weight".
     */
    private HashMap<String, Float> weightMap;
    private int textColor;
    private int rowHeight;//一行编辑项的高度
    private int topMargin;
    /**
     * Row kind; it selects the editor, the request code and the drag limits in shouldMoveView, and
     * type 2 turns dragging off.
     */
    private int type;//文档类型
    private PrintModelManager context;
    /**
     * Caption edits in order of entry; the newest entry for a field wins.
     */
    private ArrayList<FieldCaption> changeList;//列标题列表

    public OnPickListener pickListener;//点击事件回调
    private WindowManager windowManager;//窗口视图管理器,用于拖拽显示的ImageView
    private WindowManager.LayoutParams dragImageViewParams;
    private ImageView dragImageView;//拖拽时的ImageView
    /**
     * Raw screen Y of the last ACTION_DOWN; onLongClick centres the overlay on it, which works
     * because onTouch sees the down event before the long press fires.
     */
    private int downRawY;//按下时的纵坐标
    private TextView tipView;//拖拽时的移动提示View
    /**
     * Tag values on dragImageView that record whether it is currently added to the window.
     */
    private int DRAG_IMG_SHOW = 1 ;//ImageView 显示
    private int DRAG_IMG_NOT_SHOW = 0 ;//ImageView 隐藏
    /**
     * True from a long press until UP or CANCEL; ACTION_MOVE is ignored while it is false.
     */
    private boolean isViewOnDrag = false;



    public FieldView(Context context) {
        super(context);
        initData(context);
    }

    public FieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public FieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context);
    }

    /**
     * 初始化各项数据
     */
    private void initData(Context context) {
        // The cast throws ClassCastException unless the view is created with a PrintModelManager
        // context.
        this.context = (PrintModelManager) context;
        setOrientation(HORIZONTAL);
        changeList = new ArrayList<>();
        // rowHeight + topMargin is the row pitch that the drag code uses to turn a Y offset into a
        // slot.
        rowHeight = UIHelper.dip2px(context, 36);
        topMargin = UIHelper.dip2px(context, 10);
        textColor = ContextCompat.getColor(context, R.color.mp_blue_color);

        dragImageView = new ImageView(getContext());
        dragImageViewParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        setOnLongClickListener(this);
        // onTouch returns false, so events still reach the long-click and click handling.
        setOnTouchListener(this);
    }

    /**
     * 单据列标题点击事件
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            PrintModelManager activity = (PrintModelManager) context;
            // Maps the row type to the request code the host activity receives: 1→3, 2→5, 3→7,
            // 4→4, 5→82, 6→83, and anything else (including 0)→8.
            // Image and QR remark rows (lineType not 2) open the graphic editor: 82 or 83 as well.
            int requestCode = 8;
            if (type == 1) {
                requestCode = 3;
            } else if (type == 2) {
                requestCode = 5;
            } else if (type == 3) {
                requestCode = 7;
            } else if (type == 4) {
                requestCode = 4;
            } else if (type == 5) {
                requestCode = 82;
            } else if (type == 6) {
                requestCode = 83;
            }
            Intent intent;
            // Caption rows: type 2 sends a Bodys with field list 2 and its weight map; types 1 and
            // 3 send a Headers with field list 1 and its existing fields under "existfields".
            if (type == 1 || type == 2 || type == 3) {//列标题
                intent = new Intent(context, PrintModelField.class);
                intent.putExtra("data", type == 2 ? (Parcelable) (Bodys) objectData : (Parcelable) (Headers) objectData);
                intent.putExtra("field", activity.getField(type == 2 ? 2 : 1));
                intent.putExtra("type", type);
                intent.putParcelableArrayListExtra("change", changeList);
                intent.putExtra(type == 2 ? "weight" : "existfields", type == 2 ? weightMap : (Serializable) activity.getExistField((Headers) objectData, type));
            } else {
                // Every other type expects objectData to be a Column.
                Column data = (Column) objectData;
                // For types 4 and 0, a text remark (lineType 2) goes to PrintModelRemarks and
                // keeps request code 4 or 8. Any other lineType goes to GraphicManager with the
                // host's header or footer graphic request code.
                if (type == 4 || type == 0) {
                    if (data.lineType != 2) {
                        intent = new Intent(context, GraphicManager.class);
                        requestCode = type == 4 ? PrintModelManager.REQUEST_CODE_HEADER_GRAPHIC : PrintModelManager.REQUEST_CODE_FOOTER_GRAPHIC;
                    } else {
                        intent = new Intent(context, PrintModelRemarks.class);
                    }
                } else {
                    intent = new Intent(context, GraphicManager.class);
                }

                intent.putExtra("source", type);
                intent.putExtra("data", data);
            }
            // The listener is told before the launch, so the host can note which row is being
            // edited.
            if (pickListener != null) {
                pickListener.onPick(FieldView.this);
            }
            // The parent is cast to ViewGroup. The index counts every child, placeholder rows
            // included.
            ViewGroup wrapLayout = (ViewGroup) getParent();
            intent.putExtra("modelData", activity.getModelData());
            intent.putExtra("modelIndex", wrapLayout.indexOfChild(FieldView.this));
            activity.startActivityForResult(intent, requestCode);
        }
    };

    /**
     * 获取列标题名称(在多次编辑的修改列标题中)
     */
    private String getCaptionFromChangeArray(String field) {
        // Returns null when there is no list, no field or no match, and the caller then falls back
        // to the column's own caption.
        if (changeList == null || field == null) {
            return null;
        }
        // Searching from the end makes the latest edit win: [(qty,"A"), (qty,"B")] gives "B".
        for (int i = changeList.size() - 1; i >= 0; i--) {//时间越后的，数据越准确
            FieldCaption caption = changeList.get(i);
            if (field.equals(caption.field)) {
                return caption.title;
            }
        }
        return null;
    }

    /**
     * 创建单据列编辑项的标题项
     */
    private TextView createCaptionView(Column data, float weight) {
        TextView textView = new TextView(context);
        // Zero width plus a weight makes the columns share the row width in proportion to their
        // weights.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = weight;
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(14);
        textView.setTextColor(textColor);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        String changeCaption = getCaptionFromChangeArray(data.field);
        String title = null;
        // An empty edited caption falls back to data.caption, and changeCaption is reassigned so
        // the remark text below uses the same fallback.
        if (!TextUtils.isEmpty(changeCaption)) {
            title = changeCaption;
        } else {
            changeCaption = title = data.caption;
        }
        // This tests the Column's own type, not the row's type field.
        if (data.type == 4 || data.type == 0) {
            if (data.lineType != 2) {
                textView.setText("图文混排");
            } else {
                // Remark rows show a blue "文字:" label followed by the caption in grey.
                Spanned spanned = Html.fromHtml("<font color = \"#3A6C9A\">文字:</font><font color = \"#8c8c8c\">" +
                        changeCaption + "</font>");
                textView.setText(spanned);
            }
        } else if (data.type == 5 || data.type == 6) {
            textView.setText("图文混排");
        } else {
            textView.setText(title);
        }
        // getFields reads this tag back to list the row's fields.
        textView.setTag(data);
        return textView;
    }

    /**
     * 添加间隔
     */
    private void addVerticalLine() {
        View view = new View(context);
        LayoutParams layoutParams = new LayoutParams(UIHelper.dip2px(context, 1), LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = layoutParams.bottomMargin = UIHelper.dip2px(context, 2);
        layoutParams.rightMargin = UIHelper.dip2px(context, 3);
        view.setLayoutParams(layoutParams);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A grid-styled Headers gets a solid border-colour line; every other row gets the grey
        // line drawable.
        if (objectData != null && objectData instanceof Headers && ((Headers) objectData).useGrid) {
            view.setBackground(ContextCompat.getDrawable(context, R.color.this_border_color));
        } else {
            view.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_vertical_line_gray));
        }

        addView(view);
    }

    /**
     * 添加末尾的箭头或关联图标
     */
    private void addRightArrow() {
        ImageView imageView = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Linked RowData rows get a link icon pinned at the top end; other rows get an arrow
        // centred vertically with a 10dp end margin.
        if (objectData != null &&
                objectData instanceof RowData && ((RowData) objectData).linkBody) {
            layoutParams.gravity = Gravity.TOP | Gravity.END;
            imageView.setImageResource(R.drawable.mp_image_linked1);
        } else {
            layoutParams.rightMargin = UIHelper.dip2px(context, 10);
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
            imageView.setImageResource(R.drawable.mp_right_arrow_new);
        }
        imageView.setLayoutParams(layoutParams);

        addView(imageView);

    }

    /**
     * 设置单据列数据，用于编辑单据列标题与单据表格模板的每行末尾编辑项
     */
    private void setData(ArrayList<Column> list) {
        setData(list, null);
    }

    /**
     * 设置单据列数据,先删除旧数据，再添加新数据
     *
     * @param list 单据列数据
     */
    private void setData(ArrayList<Column> list, HashMap<String, Float> weight) {
        // Old children are removed first, so repeated calls replace the content instead of
        // stacking it. A null list leaves the row with no children.
        removeAllViews();
        if (list == null) {
            return;
        }
        initView(list, weight);
    }

    /**
     * 初始化各项视图
     * 先设置布局与背景,再添加列字段标题
     */
    private void initView(List<Column> cList, HashMap<String, Float> weight) {
        setOnClickListener(onClickListener);
        // This casts the existing LayoutParams and changes them in place, so the view must already
        // have been added to a LinearLayout before setData is called.
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.height = rowHeight;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = topMargin;
        // Tagging the row with its model lets sibling rows inspect it during a drag.
        setTag(objectData);
        setPadding(UIHelper.dip2px(context, 5), 0, 0, 0);
        if (objectData != null && objectData instanceof RowData && ((RowData) objectData).useGrid) {
            setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_manager_frame));
        } else {
            setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field));
        }
        for (int i = 0; i < cList.size(); i++) {
            Column data = cList.get(i);
            // Weight defaults to 1 when there is no map or the field has no entry.
            float cellWeight = 1;
            if (weight != null) {
                // The sku column's weight is the sum of the sku and grouppivot weights. For
                // example, 1.5 + 0.5 gives 2.0, and if both are missing the sum is 0, so it
                // becomes 2.
                if (TextUtils.equals("sku", data.field)) {
                    float skuWeight = 0;
                    float groupWeight = 0;
                    if (weight.containsKey("sku")) {
                        skuWeight = weight.get("sku");
                    }

                    if (weight.containsKey("grouppivot")) {
                        groupWeight = weight.get("grouppivot");
                    }
                    cellWeight = skuWeight+groupWeight;
                    if (cellWeight == 0) {
                        cellWeight = 2;
                    }
                } else if (weight.containsKey(data.field)) {
                    cellWeight = weight.get(data.field);
                }

            }
            addView(createCaptionView(data, cellWeight));
            // Separators go only between columns, so n columns give n + (n − 1) + 1 children with
            // the arrow.
            if (i < cList.size() - 1) {
                addVerticalLine();//添加一行中的间隔
            }
        }
        addRightArrow();
    }

    public void setChangeList(ArrayList<FieldCaption> list) {
        // A null or empty list keeps the earlier edits instead of clearing them.
        if (list != null && list.size() > 0) {
            changeList.clear();
            changeList.addAll(list);
        }
    }

    /**
     * 用于分隔行与编辑表格行
     *
     * @param type     类型
     * @param itemData 编辑表格行
     */
    public void setData(int type, Column itemData) {
        // A null item is ignored and the previous content stays.
        if (itemData == null) {
            return;
        }
        this.type = type;
        objectData = itemData;
        // A single Column becomes a one-element list with no weight map, so its caption takes
        // weight 1.
        ArrayList<Column> list = new ArrayList<>(1);
        list.add(itemData);
        setData(list);
    }

    /**
     * 设置单据列标题编辑信息
     *
     * @param type       类型
     * @param headersObj 单据列标题编辑项
     * @param weight     编辑项权重
     */
    public void setData(int type, Object headersObj, HashMap<String, Float> weight) {
        objectData = headersObj;
        this.type = type;
        // Only types 1, 2 and 3 rebuild the row. For other types, type and objectData change but
        // the children stay as they were.
        if (type == 1 || type == 3) {
            setData(((Headers) headersObj).headerList);
        } else if (type == 2) {
            weightMap = weight;
            setData(((Bodys) headersObj).columns,weight);
        }
    }

    /**
     * 用于获取编辑项最后的编辑格自定义元素列表，列之间用逗号分隔
     *
     * @return 元素列表
     */
    public String getFields() {
        StringBuilder stringBuilder = new StringBuilder();
        //最后一个是图标
        for (int i = 0; i < getChildCount() - 1; i++) {
            View view = getChildAt(i);
            Column data = (Column) view.getTag();
            if (data != null) {
                stringBuilder.append(data.field);
                stringBuilder.append(",");
            }
        }
        String fields = stringBuilder.toString();
        // Drops the trailing comma: columns a and b build "a,b," and return "a,b". An empty row
        // returns "".
        if (fields.endsWith(",")) {
            fields = fields.substring(0, fields.length() - 1);
        }
        return fields;
    }

    public void setPickListener(OnPickListener pickListener) {
        this.pickListener = pickListener;
    }

    @Override
    public boolean onLongClick(View view) {
        // Body rows (type 2) cannot be dragged; returning false lets the click proceed.
        if (type == 2) {
            return false;
        }
        // The old cache is dropped first so the snapshot shows the current look. createBitmap
        // copies it, so the image survives when the cache is released.
        destroyDrawingCache();
        setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(getDrawingCache());

        dragImageViewParams.gravity = Gravity.TOP | Gravity.LEFT;

        // 以下这些都是常规设置，熟悉WindowManager的人normal不过了，就不解释了
        dragImageViewParams.width = bitmap.getWidth();
        dragImageViewParams.height = bitmap.getHeight();
        dragImageViewParams.x = topMargin + UIHelper.dip2px(context, 20);

        // Centres the overlay on the press point: downRawY 800 and height 90 give y = 755.
        dragImageViewParams.y = downRawY - (dragImageViewParams.height / 2);

        // The overlay takes neither focus nor touches, so the gesture keeps arriving at this view.
        dragImageViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragImageViewParams.format = PixelFormat.TRANSLUCENT;
        dragImageViewParams.windowAnimations = 0;

        dragImageView.setTag(DRAG_IMG_NOT_SHOW);
        if (dragImageView.getTag() != null && ((Integer) dragImageView.getTag()).intValue() == DRAG_IMG_SHOW) {
            windowManager.removeView(dragImageView);
            dragImageView.setTag(DRAG_IMG_NOT_SHOW);
        }
        dragImageView.setImageBitmap(bitmap);
        // The overlay is removed first if it already has a parent, because adding a view that is
        // already in a window fails.
        if (dragImageView.getParent() != null) {
            windowManager.removeView(dragImageView);
        }
        windowManager.addView(dragImageView, dragImageViewParams);
        dragImageView.setTag(DRAG_IMG_SHOW);// 此设置linearLayout可以拖动了， 用于在拖动手功能中

        isViewOnDrag = true;
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:
                downRawY = (int) motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isViewOnDrag) {
                    Rect parentRect = new Rect();
                    // This assumes the parent is a LinearLayout, as do the other drag steps.
                    LinearLayout parentView = (LinearLayout) getParent();
                    parentView.getGlobalVisibleRect(parentRect);
                    float rawY = motionEvent.getRawY();
                    // The overlay and placeholder move only while the finger is inside the band
                    // computed by shouldMoveView.
                    if (shouldMoveView(parentRect, rawY)) {
                        dragImageViewParams.x = topMargin + UIHelper.dip2px(context, 20);
                        dragImageViewParams.y = (int) (rawY - dragImageView.getHeight() / 2);
                        windowManager.updateViewLayout(dragImageView, dragImageViewParams);
                        addTipsView(this, parentRect, rawY);
                    }
                    // Stops ancestors such as a scrolling container from taking over the gesture
                    // while dragging.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release is handled only when the overlay is showing, which is only after a long
                // press.
                if (dragImageView.getTag() != null && ((Integer) dragImageView.getTag()).intValue() == DRAG_IMG_SHOW) {
                    windowManager.removeView(dragImageView);
                    dragImageView.setTag(DRAG_IMG_NOT_SHOW);
                    if (tipView != null) {
                        LinearLayout parentView = (LinearLayout) getParent();
                        // The placeholder index is read before this row is removed. Trace with R
                        // the row and T the placeholder: [A,R,B,T,C] becomes [A,B,T,R,C] and then
                        // [A,B,R,C]; [A,T,B,R,C] becomes [A,R,T,B,C] and then [A,R,B,C]. In both
                        // cases the row lands in the placeholder's slot.
                        int index = parentView.indexOfChild(tipView);
                        tipView.setVisibility(INVISIBLE);
                        parentView.removeView(this);
                        parentView.addView(this, index);
                        // Undoes the GONE that addTipsView set when the placeholder first
                        // appeared.
                        setVisibility(VISIBLE);
                        parentView.removeView(tipView);
                        tipView = null;
                    }

                }
                isViewOnDrag = false;
                break;
        }
        // Returning false lets the framework still detect clicks and long presses.
        return false;
    }


    /**
     * Limits dragging so a row cannot cross a block of rows tagged as linked RowData. Each counted
     * row narrows the band by one row pitch (rowHeight + topMargin). Counting stops at the first row
     * that does not match, and the last child is never counted.
     */
    private boolean shouldMoveView(Rect parentRect, float visibleY) {
        float before = 0;
        float later = 0;
        LinearLayout parentView = (LinearLayout) getParent();
        // A linked row being dragged may not pass into unlinked rows. For types 1, 4 and 5 it
        // counts unlinked rows from the top; for types 3, 0 and 6 it counts them from the bottom.
        if (objectData != null && objectData instanceof RowData && ((RowData) objectData).linkBody) {
            if (type == 1 || type == 4 || type == 5) {
                for (int i = 0; i < parentView.getChildCount() - 2; i++) {
                    Object tag = parentView.getChildAt(i).getTag();
                    if (tag == null || !(tag instanceof RowData) || !((RowData) tag).linkBody) {
                        later += rowHeight + topMargin;
                    } else
                        break;
                }
            } else if (type == 3 || type == 0 || type == 6) {
                for (int i = parentView.getChildCount() - 2; i >= 0; i--) {
                    Object tag = parentView.getChildAt(i).getTag();
                    if (tag == null || !(tag instanceof RowData) || !((RowData) tag).linkBody) {
                        before += rowHeight + topMargin;
                    } else
                        break;
                }
            }
        } else {
            // An unlinked row may not pass into the linked block. For types 1, 4 and 5 it counts
            // linked rows from the bottom; for types 3, 0 and 6 it counts them from the top.
            if (type == 1 || type == 4 || type == 5) {
                for (int i = parentView.getChildCount() - 2; i >= 0; i--) {
                    Object tag = parentView.getChildAt(i).getTag();
                    if (tag != null && tag instanceof RowData && ((RowData) tag).linkBody) {
                        before += rowHeight + topMargin;
                    } else
                        break;
                }
            } else if (type == 3 || type == 0 || type == 6) {
                for (int i = 0; i < parentView.getChildCount() - 1; i++) {
                    Object tag = parentView.getChildAt(i).getTag();
                    if (tag != null && tag instanceof RowData && ((RowData) tag).linkBody) {
                        later += rowHeight + topMargin;
                    } else
                        break;
                }
            }
        }

        boolean canBool = true;
        // The band is top + half the image height + later < y < bottom − 2·rowHeight − before.
        if (visibleY < parentRect.bottom - rowHeight * 2 - before && visibleY > parentRect.top + dragImageViewParams.height / 2 + later) {
            canBool = true;
        } else {
            canBool = false;
        }
        return canBool;
    }

    private void addTipsView(View view, Rect parentRect, float visibleY) {
        // Turns the Y offset into a slot by row pitch. With top 100, topMargin 30 and pitch 138, y
        // = 400 gives (400 − 100 + 30) / 138 = 2.
        int index = (int) ((visibleY - parentRect.top + topMargin) / (rowHeight + topMargin));
        LinearLayout parentView = (LinearLayout) view.getParent();
        // This row still holds a slot, so targets at or below it shift down by one.
        if (index >= parentView.indexOfChild(view)) {
            index++;
        }
        // Clamped so the placeholder never goes below index count − 2, keeping the last two
        // children after it.
        if (index >= parentView.getChildCount() - 2) {
            index = parentView.getChildCount() - 2;
        }
        if (tipView == null) {
            tipView = new TextView(context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
            layoutParams.setMargins(0, topMargin, 0, 0);
            tipView.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_selected_rectangle_frame_red));
            tipView.setLayoutParams(layoutParams);
            parentView.addView(tipView, index);
            // On first use the placeholder is inserted and this row is hidden with GONE, so its
            // old slot collapses.
            setVisibility(GONE);
        } else {
            View childAt = parentView.getChildAt(index);
            // The placeholder moves only when the target slot holds some other view, which avoids
            // a relayout on every move event.
            if (childAt != tipView) {
                parentView.removeView(tipView);
                parentView.addView(tipView, index);
            }
        }
    }

    public void setRemoveListener(OnRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * 删除事件回调处理
     */
    public OnRemoveListener removeListener;

    /**
     * 删除事件回调
     */
    public interface OnRemoveListener {
        void onRemove(View view);
    }


    /**
     * 获取权重Map
     * @return Map
     */
    public HashMap<String, Float> getWeightMap(){
        // Null unless setData was called with type 2.
        return weightMap;
    }

    public void setTopMargin(int top) {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        // Converts dp to pixels and changes the existing LayoutParams in place, so the view must
        // already have LayoutParams.
        layoutParams.topMargin = UIHelper.dip2px(context, top);
    }

    public interface OnPickListener {
        void onPick(FieldView view);
    }


}
