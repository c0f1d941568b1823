/*
 * A text view added directly to a WindowManager window and dragged around as a floating ball. On
 * down it records the start point. Each move shifts the window's LayoutParams by the finger delta
 * scaled by factor. On up or cancel it snaps the view to the nearer screen side, clamps it
 * vertically and saves the position through SpfHelper. On up, it also calls the click listener if
 * the finger stayed within 20 px of the start. Both update paths cast getLayoutParams to
 * WindowManager.LayoutParams.
 */
package com.quanoro.mobile.print.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

import com.quanoro.mobile.print.utils.SpfHelper;
import com.quanoro.mobile.print.utils.UIHelper;

/**
 * 支持window-manager移动的TextView控件
 */
public class WindowTextView extends AppCompatTextView {

    //窗口管理器
    WindowManager windowManager;
    //上下文对象
    private Context context;
    //移动因子
    private float factor = 0.8f;
    //上一次触摸的屏幕坐标
    private int touchX;
    /**
     * touchY pairs with touchX. Both are overwritten after each move, so each delta is measured
     * from the previous event.
     */
    private int touchY;
    //按下坐标位置
    private int initX;
    /**
     * initY pairs with initX. Both are set only on down, so up can measure the total travel for
     * tap detection.
     */
    private int initY;
    //点击对外回调接口
    private OnWindowClickListener clickListener;


    /**
     * 处理X轴，吸附到屏幕左侧或右侧
     */
    private int handleX(int x) {
        int left = UIHelper.dip2px(context, 10);
        int right = UIHelper.getScreenWidth(context) - left - getMeasuredWidth();
        // The snap compares the window's x against half the screen width. For example, with a 1080
        // px screen, a 30 px margin and a 150 px view, right is 900: x 600 snaps to 900 and x 300
        // snaps to 30.
        if (x >= UIHelper.getScreenWidth(context) / 2) {
            x = right;
        } else {
            x = left;
        }
        return x;
    }

    /**
     * 处理Y轴，限制在上下边界之内
     */
    private int handleY(int y) {
        int top = UIHelper.dip2px(context, 80);
        // The allowed band leaves 80 dp at the top and 120 dp plus the view's height at the
        // bottom.
        int bottom = UIHelper.getScreenHeight(context) - UIHelper.dip2px(context, 120) - getMeasuredHeight();
        if (y < top) {
            y = top;
        } else if (y > bottom) {
            y = bottom;
        }
        return y;
    }

    public WindowTextView(Context context) {
        this(context, null);
    }

    public WindowTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        context = getContext();
        // The window manager is fetched once here. Both updateView methods return early if it is
        // null.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 保存上一次的位置信息
     */
    private void savePosition(int x, int y) {
        SpfHelper.setParam(context, "print_window_x", x);
        SpfHelper.setParam(context, "print_window_y", y);
    }

    /**
     * 调整悬浮球的位置
     */
    private void updateView() {
        if (windowManager == null) {
            return;
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        // The snapped values are written back, applied and then saved, so the stored position
        // matches what is shown.
        int x = handleX(params.x);
        int y = handleY(params.y);
        params.x = x;
        params.y = y;
        //重新画出view
        windowManager.updateViewLayout(this, params);
        savePosition(x, y);
    }

    /**
     * 改变悬浮球的位置
     */
    private void updateView(int movedX, int movedY) {
        if (windowManager == null) {
            return;
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        //改变悬浮球的位置
        float x = params.x - movedX * factor;
        float y = params.y - movedY * factor;
        //把浮点数字转换为整型
        int finalX = (int) x;
        int finalY = (int) y;
        //设置y屏幕显示的坐标
        params.y = finalY;
        //设置x屏幕显示的坐标
        params.x = finalX;
        //重新画出view
        windowManager.updateViewLayout(this, params);
    }

    /**
     * 触摸事件的处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x;
        int y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
                initX = touchX;
                initY = touchY;
                setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                //移动中动态设置位置
                x = (int) (event.getRawX() - touchX);
                y = (int) (event.getRawY() - touchY);
                updateView(x, y);
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                x = (int) event.getRawX();
                y = (int) event.getRawY();
                // Snapping and saving happen on cancel as well as up.
                updateView();
                // For example, down at (500,800) and up at (512,795) gives offsets of 12 and 5,
                // which counts as a click.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && Math.abs(x - initX) < 20 && Math.abs(y - initY) < 20) {
                    if (clickListener != null) {
                        clickListener.onClick();
                    }
                }
                setPressed(false);
                break;
        }
        return super.onTouchEvent(event);
    }


    /**
     * 设置悬浮球点击监听器
     */
    public void setClickListener(OnWindowClickListener clickListener) {
        // This replaces any previous listener. Passing null stops click callbacks.
        this.clickListener = clickListener;
    }

    /**
     * 悬浮球点击事件
     */
    public interface OnWindowClickListener {
        void onClick();
    }
}
