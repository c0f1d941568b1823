/*
 * Plain holder for a computed page height, its spare height and the returned rows.
 */
package com.quanoro.mobile.print.printer.order;

import java.util.HashMap;
import java.util.List;

public class PageHeightBean {
    //页面高度
    public float height;
    //多余的高度，可以容纳套打
    public float dxHeight;

    //返回数据
    public List<HashMap<String, String>> dataList;
}
