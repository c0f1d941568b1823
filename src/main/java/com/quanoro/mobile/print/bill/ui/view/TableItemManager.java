/*
 * Builds the rows of the preview's body table: createItemView returns a horizontal LinearLayout of
 * itemCount TextView cells, one per column of the Bodys given to setBodys. Each cell takes its
 * width share from its column's weight, and the table_width_1px_margin dimension separates cells
 * and rows except at the first column and first row. setBodys and setViewWidth must be called
 * before createItemView, and itemCount must not exceed the number of columns.
 */
package com.quanoro.mobile.print.bill.ui.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.utils.UIHelper;

import androidx.core.content.ContextCompat;

import me.box.plugin.printing.R;

public class TableItemManager {
    private Context context;
    /**
     * Number of cells per row; 0 by default, which gives empty rows.
     */
    private int itemCount;
    private int margin = 0;
    /**
     * Row width in pixels; 0 until setViewWidth is called.
     */
    private int viewWidth;

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    private Bodys bodys;

    public TableItemManager(Context context) {
        this(context, 0);
    }

    public TableItemManager(Context context, int itemCount) {
        this.context = context;
        this.itemCount = itemCount;
        margin = (int) context.getResources().getDimension(R.dimen.table_width_1px_margin);
    }

    public void setBodys(Bodys bodys) {
        this.bodys = bodys;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * The weight comes from bodys.columns at index, so an index past the column list throws.
     * cutOff gives wrap height and a single line; otherwise cells fill the row height. The left
     * margin is skipped for the first cell and the top margin for the first row, so cell 2 of row
     * 3 gets both.
     */
    private TextView addItemChildView(int index, int rowIndex) {
        TextView textView = new TextView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, bodys.cutOff ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = bodys.columns.get(index).weight;
        int left = index == 0 ? 0 : margin;
        int top = rowIndex == 0 ? 0 : margin;
        if (bodys.cutOff) {
            textView.setSingleLine();
        }
        layoutParams.setMargins(left, top, 0, 0);
        textView.setTextSize(PrintPreView.DEFAULT_PREVIEW_TEXT_SIZE);
        textView.setTextColor(PrintPreView.DEFAULT_PREVIEW_TEXT_COLOR);
        int margin_top = MARGIN_TOP;
        // Grid cells get the grid border drawable and 6dp vertical padding instead of 4dp.
        if (bodys.useGrid) {
            margin_top = MARGIN_TOP_GRID;
            textView.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_grid));
        }
        textView.setPadding(UIHelper.dip2px(context, MARGIN_LEFT), UIHelper.dip2px(context, margin_top), UIHelper.dip2px(context, MARGIN_LEFT), UIHelper.dip2px(context, margin_top));

        textView.setLayoutParams(layoutParams);
        return textView;
    }

    private static final int MARGIN_LEFT = 5;
    private static final int MARGIN_TOP = 4;
    private static final int MARGIN_TOP_GRID = 6;

    /**
     * Returns a new row on each call; nothing is cached or reused.
     */
    public LinearLayout createItemView(int rowIndex) {
        LinearLayout rowLayout = new LinearLayout(context);
        AbsListView.LayoutParams rowLayoutParams = new AbsListView.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

        rowLayout.setLayoutParams(rowLayoutParams);

        for (int j = 0; j < itemCount; j++) {
            TextView textView = addItemChildView(j, rowIndex);
            rowLayout.addView(textView);
        }

        return rowLayout;
    }
}
