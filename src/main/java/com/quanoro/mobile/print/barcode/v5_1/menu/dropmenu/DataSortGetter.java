/*
 * Drop-menu data source that also flags which positions are default sort.
 */
package com.quanoro.mobile.print.barcode.v5_1.menu.dropmenu;

/**
 * 排序方式获取
 */

public interface DataSortGetter extends DropDataGetter{

    boolean isDefaultSort(int position);

}
