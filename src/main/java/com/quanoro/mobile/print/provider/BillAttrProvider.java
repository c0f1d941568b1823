/*
 * Adds the current attrtypeids string to the attribute-name lookup.
 */
package com.quanoro.mobile.print.provider;

public abstract class BillAttrProvider extends AttrProvider {
    /**
     * 获取当前的Attrtypeids参数
     * */
    public abstract String getAttrtypeids();
}
