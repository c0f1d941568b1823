/*
 * Keeps a list of attribute types read from the plugin's getAttrTypeInfo reply, looks up a name by
 * id, and joins all ids into one string. The list starts empty and is only appended to, so lookups
 * find nothing until a reply is loaded.
 */
package com.quanoro.mobile.print.impl.impl;

import android.text.TextUtils;

import com.quanoro.mobile.print.impl.entity.AttrTypeInfo;
import com.quanoro.mobile.print.provider.BillAttrProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import me.box.plugin.printing.PrintingPlugin;

public class BillAttrProviderImpl extends BillAttrProvider {
    ArrayList<AttrTypeInfo> attrTypeInfos = new ArrayList<>();

    public BillAttrProviderImpl() {
        PrintingPlugin.getInstance().callMethod("getAttrTypeInfo", "", this::loadAttrTypeInfos);
    }

    public void loadAttrTypeInfos(String attrTypes) {
        if(!TextUtils.isEmpty(attrTypes)) {
            Gson serializer = new Gson();
            ArrayList<AttrTypeInfo> attrTypeInfoList = serializer.fromJson(attrTypes,new TypeToken<ArrayList<AttrTypeInfo>>(){}.getType());
            if(null != attrTypeInfoList) {
                // Appends rather than replacing, so loading the same reply twice leaves duplicate
                // entries.
                attrTypeInfos.addAll(attrTypeInfoList);
            }
        }
    }

    @Override
    public String getAttrtypeName(int attrTypeId) {
        // Linear scan; the first entry with a matching id wins, and an unknown id yields an empty
        // string.
        for (AttrTypeInfo attrTypeInfo : attrTypeInfos) {
            if (attrTypeInfo.attrtypeid == attrTypeId) {
                return attrTypeInfo.attrtypename;
            }
        }
        return "";
    }

    @Override
    public String getAttrtypeids() {
        StringBuilder stringBuilder = new StringBuilder();
        for(AttrTypeInfo attrTypeInfo : attrTypeInfos) {
            stringBuilder.append(attrTypeInfo.attrtypeid).append(",");
        }
        String attrTypeId = stringBuilder.toString();
        // Each id is followed by a comma, so the last one is cut: ids 3 and 7 give "3,7," and then
        // "3,7"; an empty list gives an empty string.
        if(attrTypeId.endsWith(",")) {
            return attrTypeId.substring(0, attrTypeId.length() -1);
        }
        return attrTypeId;
    }
}
