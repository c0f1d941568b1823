/*
 * Fetches the report header items for one bill id from the plugin when constructed and caches
 * them; getHeaderItems ignores its billId argument and returns that cache.
 */
package com.quanoro.mobile.print.impl.impl;

import android.text.TextUtils;

import com.quanoro.mobile.print.bill.ui.bean.ModelItem;
import com.quanoro.mobile.print.provider.HeaderModelItemProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import me.box.plugin.printing.PrintingPlugin;

public class HeaderItemProviderImpl extends HeaderModelItemProvider{
    /**
     * Null until a non-empty reply arrives; each later non-empty reply replaces the whole list.
     */
    private ArrayList<ModelItem> itemList;

    public HeaderItemProviderImpl(String billId) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("mdlId", billId);
        PrintingPlugin.getInstance().callMethod("getReportPrintHeader", new Gson().toJson(dataMap),
                this::setItemList);
    }

    public void setItemList(String itemLists) {
        if(!TextUtils.isEmpty(itemLists)) {
            itemList = new Gson().fromJson(itemLists, new TypeToken<ArrayList<ModelItem>>(){}.getType());
        }
    }

    @Override
    public ArrayList<ModelItem> getHeaderItems(String billId) {
        return itemList;
    }
}
