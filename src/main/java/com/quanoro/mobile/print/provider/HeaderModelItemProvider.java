/*
 * Host-implemented lookup of the ModelItem list for a given header type.
 */
package com.quanoro.mobile.print.provider;

import com.quanoro.mobile.print.bill.ui.bean.ModelItem;

import java.util.ArrayList;

public abstract class HeaderModelItemProvider {
    public abstract ArrayList<ModelItem> getHeaderItems(String headerType);
}
