/*
 * A multi-column scrolling picker drawn straight onto the canvas. setAreaData takes the column
 * definitions and an AreaSetter, reads the initial selections from it and builds one AreaLocation
 * per item, placed so that each selected item sits in a fixed band under the header. A drag shifts
 * one column's items; on release the view either flings with vScroller or snaps with scroller, and
 * computeScroll feeds each step back through doScroll. After a snap, adjustData restyles the
 * chosen item and rebuilds every later column with its selection reset to the first item. Drawing
 * and touch handling stay inert until setAreaData has run with non-null arguments.
 */
package com.quanoro.mobile.print.view.area_pick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.quanoro.mobile.print.utils.UIHelper;

import java.util.ArrayList;

/**
 * 区域选择控件
 */
public class AreaPickView extends View {
    private Context context;
    private Paint colPaint;//Col的Paint
    private Paint colBgPaint;//Col的背景色Paint
    private Paint dividerPaint;//分割线paint
    private ArrayList<AreaCol> areaCols;//显示的列
    /**
     * Maps each column's colId to its selected item index; it is the very object returned by the
     * setter's getSelectedData, so the view's updates land in that array.
     */
    private SparseIntArray currentDataArray;//每一列当前选中的数据
    private int colHeight;//Col的高度
    private int itemWidth;//每一列的宽度(自适应分配，如果自己分配了padding，则宽度会相应缩进)
    private int itemHeight;//每一行高度
    /**
     * minTop is the lower edge of the header and maxBottom the lower padding edge; items lying
     * wholly outside this range are not drawn.
     */
    private int minTop;//能显示内容的顶部Y值
    private int maxBottom;//能显示内容的底部Y值
    private int textSize;//数据区域的文本大小
    private int selectedTextSize;//选中项文本大小
    private int textColor = Color.parseColor("#333333");//数据区域的文本颜色
    private int selectedTextColor = Color.parseColor("#0DB2AC");//选中项文本颜色
    private int dividerHeight;//选中项分割线线宽
    private AreaSetter areaSetter;
    /**
     * SparseArray iterates keys in ascending order, and onDraw uses that order as each column's
     * horizontal position.
     */
    private SparseArray<ArrayList<AreaLocation>> sparseArray;//数据结构：{colId:[{data:data1},{data:data2}]}
    /**
     * x of the touch that started the current gesture; it decides which column moves, and it is
     * passed as the scrollers' start x so the column can be recovered from getCurrX.
     */
    private int downX;
    private int lastY;
    /**
     * Last y read from either scroller; doScroll applies only the difference, so it must be reset
     * to 0 before each new scroll.
     */
    private int lastScrollY;
    /**
     * scroller snaps the selected item into the band; vScroller carries flings.
     */
    private Scroller scroller;//滚动器
    private Scroller vScroller;//速滚动器
    private VelocityTracker velocityTracker;//速度追踪器
    private boolean dataInited = false;//初始化完成后，才能进行一些操作

    public AreaPickView(Context context) {
        this(context, null);
    }

    public AreaPickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AreaPickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initData();
    }

    private void initData() {
        // The two text sizes are equal, so a selected item differs from the others only by colour.
        colHeight = UIHelper.dip2px(context, 48);
        itemHeight = UIHelper.dip2px(context, 40);
        dividerHeight = UIHelper.dip2px(context, 0.5f);
        textSize = UIHelper.dip2px(context, 14);
        selectedTextSize = UIHelper.dip2px(context, 14);

        //Col顶部绘制
        colPaint = new Paint();
        colPaint.setTextSize(UIHelper.dip2px(context, 16));
        colPaint.setAntiAlias(true);
        colPaint.setColor(Color.BLACK);

        //背景色画笔
        colBgPaint = new Paint();
        colBgPaint.setColor(Color.WHITE);
        colBgPaint.setStyle(Paint.Style.FILL);

        //分割线绘制
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerHeight);
        dividerPaint.setColor(Color.parseColor("#e7e7e7"));

        scroller = new Scroller(context);
        vScroller = new Scroller(context, new DecelerateInterpolator());
        //速度追踪器
        velocityTracker = VelocityTracker.obtain();
    }

    /**
     * 设置数据
     */
    public AreaPickView setAreaData(ArrayList<AreaCol> areaCols, AreaSetter areaSetter) {
        if (areaCols != null && areaSetter != null) {
            this.areaCols = areaCols;
            this.areaSetter = areaSetter;
            sparseArray = new SparseArray<>();
            // Reads the current size, so it needs a laid-out view and at least one column; the
            // columns share the content width equally, e.g. width 360 with no padding and 3
            // columns gives 120 each.
            itemWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / areaCols.size();
            minTop = getPaddingTop() + colHeight;
            maxBottom = getHeight() - getPaddingBottom();//底部不需要显示多余数据
            initColData();
            postInvalidate();
            // Set last, so onDraw and onTouchEvent only ever see fully built columns.
            dataInited = true;
        }
        return this;
    }

    /**
     * 设置选项区域文本的颜色
     */
    public AreaPickView setTextColor(int textColor) {
        // Read only when items are restyled (built or snapped); items already built keep their
        // colour until then, and no redraw is requested.
        this.textColor = textColor;
        return this;
    }

    /**
     * 设置选中项的文本的颜色
     */
    public AreaPickView setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        return this;
    }

    /**
     * 重置每一列数据
     */
    private void resetData(int colId, ArrayList<AreaLocation> datas, int leftX, int moveY) {
        //每一项数据都要调整位置
        for (AreaLocation areaLocation : datas) {
            // Moves the whole column together, then setCurrent works out which index now sits in
            // the band, so currentDataArray follows the drag.
            areaLocation.adjust(moveY);
        }
        setCurrent(colId);
        postInvalidate();
    }

    /**
     * 根据滚动区域改变选中项当前位置
     */
    private void setCurrent(int colId) {
        ArrayList<AreaLocation> areaLocations = sparseArray.get(colId);
        int middle = getPaddingTop() + colHeight;
        // middle is the band top; firstOffset is how far the first item has moved above it. With
        // itemHeight 40 and an offset of 100, the result is index 2 (remainder 20 is not over 20);
        // an offset of 101 gives index 3.
        int firstOffset = middle - areaLocations.get(0).rectTop;
        int current = 0;
        // When firstOffset is 0 or less, the first item is at or below the band top, so index 0
        // stays selected.
        if (firstOffset > 0) {
            current = firstOffset / itemHeight;
            int remainder = firstOffset % itemHeight;
            if (remainder > itemHeight / 2) {
                current++;
            }
            // Clamps so that scrolling past the last item still selects the last item.
            if (current > areaLocations.size() - 1) {
                current = areaLocations.size() - 1;
            }
        }
        currentDataArray.put(colId, current);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!dataInited) {
            return;
        }
        //绘制所有数据区域
        for (int colId = 0; colId < sparseArray.size(); colId++) {
            // Uses the iteration index, not the key, as the column's horizontal position.
            ArrayList<AreaLocation> areaLocations = sparseArray.valueAt(colId);
            //按照索引顺序绘制
            for (AreaLocation areaLocation : areaLocations) {
                areaLocation.onDraw(canvas, areaLocation.getLeftX(getPaddingLeft(), itemWidth, colId), minTop, maxBottom);
            }
        }
        // Items are drawn first, then the band lines, then the header, whose opaque background
        // hides items scrolled up behind it.
        drawSelect(canvas);
        drawCol(canvas);
    }

    /**
     * 绘制列
     */
    private void drawCol(Canvas canvas) {
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth()
                - getPaddingRight(), getPaddingTop() + colHeight, colBgPaint);
        //文字的baseLine
        Paint.FontMetrics metrics = colPaint.getFontMetrics();
        float textHeight = metrics.bottom - metrics.top;
        // Centres the title vertically in the header: with padding 0, colHeight 48, text height 20
        // and metrics.bottom 4, the baseline is 24 + 10 - 4 = 30.
        int textTop = (int) ((getPaddingTop() + getPaddingTop() + colHeight) / 2 + textHeight / 2 - metrics.bottom);

        for (int colId = 0; colId < areaCols.size(); colId++) {
            AreaCol areaCol = areaCols.get(colId);
            String text = areaCol.colTitle;
            float textWidth = colPaint.measureText(text);
            //文字左侧X坐标
            int textLeft = getPaddingLeft() + (int) ((itemWidth - textWidth) / 2) + (itemWidth * colId);
            canvas.drawText(text, textLeft, textTop, colPaint);
        }
    }

    /**
     * 绘制选中项的上下横线
     */
    private void drawSelect(Canvas canvas) {
        int startY = getPaddingTop() + colHeight;
        // The two lines bound the selection band, one row high, directly under the header.
        canvas.drawLine(getPaddingLeft(), (float) (startY), (float) (getWidth()
                        - getPaddingRight()), startY,
                dividerPaint);
        canvas.drawLine(getPaddingLeft(), startY + itemHeight, getWidth()
                - getPaddingRight(), startY + itemHeight, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!dataInited) {
            return super.onTouchEvent(motionEvent);
        }
        velocityTracker.addMovement(motionEvent);//跟踪速度
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during a running scroll stops it first.
                if (!vScroller.isFinished()) {
                    vScroller.forceFinished(true);
                    // If the new touch lands in another column than the previous gesture, that
                    // column is snapped and the event consumed without recording the new touch, so
                    // downX still points at the old column.
                    if (!checkX((int) motionEvent.getX())) {
                        adjustData(downX);
                        return true;
                    }
                }
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    if (!checkX((int) motionEvent.getX())) {
                        adjustData(downX);
                        return true;
                    }
                }
                lastY = (int) motionEvent.getY();
                downX = (int) motionEvent.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove((int) motionEvent.getX(), (int) motionEvent.getY());
                return super.onTouchEvent(motionEvent);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Units of 1000 give pixels per second, the scale used by the thresholds in
                // handVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                // A release inside the starting column may fling; a release anywhere else only
                // snaps.
                if (checkX((int) motionEvent.getX())) {
                    handVelocity();
                } else {
                    adjustData(downX);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * 快速滑动
     */
    private void handVelocity() {
        int velocity = (int) velocityTracker.getYVelocity();//速度值沿y轴方向
        //速度不能太快，这里对滑动速度进行控制
        if (velocity > 8000) {
            velocity = 8000;
        } else if (velocity < -8000) {
            velocity = -8000;
        }
        // Under 400 px/s there is no fling; the column just snaps to the nearest item.
        if (Math.abs(velocity) < 400) {
            //速度太小，放弃速滚操作
            adjustData(downX);
            return;
        }
        // The fling distance is an eighth of the speed: 3200 px/s scrolls 400 px, i.e. 10 rows of
        // 40 px, over 800 ms.
        velocity = velocity / 8;
        lastScrollY = 0;
        //滚动时间为800ms
        vScroller.startScroll(downX, 0, 0, velocity, 800);
        postInvalidate();
    }

    /**
     * 处理滑动
     */
    private void handleMove(int x, int y) {
        // Moves that wander into another column are ignored, but lastY is still updated, so coming
        // back causes no jump.
        if (checkX(x)) {
            //没滑到其他列的区域才进行处理
            int colId = getCurrentTouchColId(x);
            resetData(colId, sparseArray.get(colId), x, y - lastY);
        }
        lastY = y;
    }

    @Override
    public void computeScroll() {
        // The snap scroller has priority. computeScrollOffset still returns true on the step that
        // reaches the end, so isFinished right after it marks the last fling frame, which then
        // triggers a snap.
        if (scroller.computeScrollOffset()) {
            doScroll(scroller);
        } else if (vScroller.computeScrollOffset()) {
            doScroll(vScroller);
            if (vScroller.isFinished()) {
                adjustData(downX);
            }
        }
    }

    /**
     * 进行滚动
     */
    private void doScroll(Scroller scroller) {
        int y = scroller.getCurrY();
        int change = y - lastScrollY;
        lastScrollY = y;
        if (change != 0) {
            int x = scroller.getCurrX();
            int colId = getCurrentTouchColId(x);
            ArrayList<AreaLocation> datas = sparseArray.get(colId);
            // Taken before resetData, but it is the same object, so the check below sees the
            // position after this step.
            AreaLocation tempFirst = datas.get(0);
            int middle = (getPaddingTop() + colHeight);
            resetData(colId, datas, x, change);
            //如果滚动到一定范围，强制停止，调整数据
            if (tempFirst.rectTop > middle + itemHeight
                    || tempFirst.rectTop < middle - itemHeight
                    - datas.size() * itemHeight) {
                scroller.forceFinished(true);
                adjustData(x);
            }
        }
        // Redrawing on every step is what keeps computeScroll being called while a scroller runs.
        postInvalidate();
    }

    /**
     * 检查当前是否仍在按下时的列内
     */
    private boolean checkX(int x) {
        // Compares column ids, so any two x values within one column's width count as the same
        // column.
        return getCurrentTouchColId(x) == getCurrentTouchColId(downX);
    }

    /**
     * 调整数据位置
     */
    private void adjustData(int x) {
        int colId = getCurrentTouchColId(x);
        ArrayList<AreaLocation> datas = sparseArray.get(colId);
        int middle = (getPaddingTop() + colHeight);
        // The index comes from setCurrent, which has kept up with the last drag or scroll step.
        AreaLocation selectedLocation = datas.get(currentDataArray.get(colId));
        lastScrollY = 0;
        //重置字体状态
        selectedLocation.setPaint(selectedTextSize, selectedTextColor);
        for (AreaLocation areaLocation : datas) {
            if (areaLocation != selectedLocation) {
                areaLocation.setPaint(textSize, textColor);
            }
        }
        // Finds the position after the column that was moved; if no colId matches, current ends at
        // the column count and nothing is reloaded.
        int current = 0;
        for (; current < areaCols.size(); current++) {
            AreaCol areaCol = areaCols.get(current);
            if (areaCol.colId == colId) {
                current++;
                break;
            }
        }
        //修改数据
        onColDataChanged(current);
        int offset = selectedLocation.rectTop - middle;
        if (offset != 0) {
            //不在中间位置，就调整数据
            scroller.startScroll(x, 0, 0, middle - selectedLocation.rectTop, 300);
            postInvalidate();
        }
    }

    /**
     * 数据发生改变
     *
     * @param current 改变列的位置（从0开始）
     */
    private void onColDataChanged(int current) {
        //更新改变列之后的数据
        for (; current < areaCols.size(); current++) {
            AreaCol areaCol = areaCols.get(current);
            //初始化为第一项
            currentDataArray.put(areaCol.colId, 0);
            getColData(areaCol.colId);
        }
    }

    /**
     * 根据X获取当前Col位置
     */
    private int getCurrentTouchColId(int x) {
        // Picks one of the first three positions by width bands: with padding 0 and width 120, x
        // 130 gives position 1, and any x from 240 on gives position 2.
        int colId = 0;
        //第一列
        int col0End = getPaddingLeft() + itemWidth;
        if (x < col0End) {
            colId = 0;
        } else {
            //第二列
            int col1End = getPaddingLeft() + itemWidth * 2;
            if (x < col1End) {
                colId = 1;
            } else {
                colId = 2;
            }
        }
        // Returns that position's colId, which is the key used by sparseArray and
        // currentDataArray.
        return areaCols.get(colId).colId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tracker is released on detach, so a view attached again needs a new one.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        velocityTracker.clear();
        velocityTracker.recycle();
        velocityTracker = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 初始化所有数据
     */
    private void initColData() {
        //首次进入，选中项可能不是第0项
        currentDataArray = areaSetter.getSelectedData();
        //初始化对应的列数据
        for (int i = 0; i < areaCols.size(); i++) {
            AreaCol areaCol = areaCols.get(i);
            getColData(areaCol.colId);
        }
    }

    /**
     * 获取Col对应的所有项
     */
    private void getColData(int colId) {
        // One slot per column, filled with currentDataArray's values in ascending key order; slots
        // past that array's size stay 0.
        int[] selectedDatas = new int[areaCols.size()];
        for (int index = 0; index < currentDataArray.size(); index++) {
            int value = currentDataArray.valueAt(index);
            selectedDatas[index] = value;
        }

        // Only the size of this list is used; each item's text comes from getItemData.
        ArrayList<?> areaDatas = areaSetter.getAreaData(colId, selectedDatas);
        int startTop = getPaddingTop() + colHeight;
        ArrayList<AreaLocation> areaLocations = new ArrayList<>();
        int selectedItemIndex = currentDataArray.get(colId);
        // Puts the selected item in the band: with band top 48, itemHeight 40 and index 2, the
        // rows start at -32, 8 and 48.
        startTop -= itemHeight * selectedItemIndex;//得到第一项的TOP值
        //初始化数据
        for (int i = 0; i < areaDatas.size(); i++) {
            String areaData = areaSetter.getItemData(colId, selectedDatas, i);
            AreaLocation areaLocation = null;
            if (selectedItemIndex == i) {
                areaLocation = new AreaLocation(areaData, new TextPaint());
                areaLocation.setPaint(selectedTextSize, selectedTextColor);
            } else {
                areaLocation = new AreaLocation(areaData, new TextPaint());
                areaLocation.setPaint(textSize, textColor);
            }
            Paint.FontMetrics metrics = areaLocation.paint.getFontMetrics();
            float textHeight = metrics.bottom - metrics.top;
            // Same vertical centring as the header, but within the item's own row.
            int baseLinery = (int) ((startTop + startTop + itemHeight) / 2 + textHeight / 2 - metrics.bottom);
            areaLocation.baseLiney = baseLinery;
            // metrics.top is negative, so top lies above the baseline and bottom below it.
            areaLocation.top = (int) (baseLinery + metrics.top);
            areaLocation.bottom = (int) (baseLinery + metrics.bottom);
            areaLocation.rectTop = startTop;
            areaLocations.add(areaLocation);
            //文字超过一定宽度，用省略号代替
            ellipsizeText(areaLocation);
            startTop += itemHeight;
        }
        sparseArray.put(colId, areaLocations);
    }

    /**
     * 处理过长的文本
     */
    private void ellipsizeText(AreaLocation areaLocation) {
        int textWidth = (int) areaLocation.paint.measureText(areaLocation.data);
        // Only text at least as wide as the column is shortened.
        if (textWidth < itemWidth) {
            return;
        }
        //使用省略号代替
        String text = String.valueOf(TextUtils.ellipsize(areaLocation.data,
                areaLocation.paint, itemWidth, TextUtils.TruncateAt.END));
        areaLocation.data = text;
    }

    /**
     * 获取每一列选中项当前的数据
     */
    public SparseIntArray getSelectedData() {
        // Returns the live array, so later selections show up in it too.
        return currentDataArray;
    }

}
