package com.quanoro.mobile.print.view.area_pick;

import android.util.SparseIntArray;

import java.util.ArrayList;

/**
 * 设置区域数据接口
 */
public interface AreaSetter {
    /**
     * 获取Col对应的所有数据
     *
     * @param colId         列ID
     * @param selectedDatas 当前所有列对应选中的index
     */
    ArrayList<?> getAreaData(int colId, int[] selectedDatas);

    /**
     * 获取每一列显示的数据
     *
     * @param colId         列ID
     * @param selectedDatas 当前所有列对应选中的index
     * @param index         每一列数据的items索引
     */
    String getItemData(int colId, int[] selectedDatas, int index);

    /**
     * 获取数据
     *
     * @return 每一列当前选中的数据
     */
    SparseIntArray getSelectedData();
}
