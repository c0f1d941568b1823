/*
 * Bundles what a print job needs: title, model identifiers, body rows as field-to-value maps, the
 * field list and the cost field names. copyPrintData builds an independent copy that can be edited
 * without touching this object. The Parcelable methods write title, identifiers, cost fields and
 * the field list in a fixed order.
 */
package com.quanoro.mobile.print.bill.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PrintData implements Parcelable {
    public String title;
    public String mdlId;
    public int modelId = 0;//默认0
    /**
     * Each map is one body row keyed by field name.
     */
    public ArrayList<HashMap<String, String>> bodyData;
    public ArrayList<FieldData> fieldsData;
    public ArrayList<String> costFields;

    public PrintData(){}

    /**
     * Reads in the order writeToParcel writes: title, mdlId, modelId, the cost field list, then
     * the typed FieldData list.
     */
    protected PrintData(Parcel in) {
        title = in.readString();
        mdlId = in.readString();
        modelId = in.readInt();
        costFields = in.createStringArrayList();
        fieldsData = in.createTypedArrayList(FieldData.CREATOR);
    }

    public static final Creator<PrintData> CREATOR = new Creator<PrintData>() {
        @Override
        public PrintData createFromParcel(Parcel in) {
            return new PrintData(in);
        }

        @Override
        public PrintData[] newArray(int size) {
            return new PrintData[size];
        }
    };

    //深拷贝对象
    public PrintData copyPrintData(){
        // The copy always gets non-null lists, even when this object's lists are null, so callers
        // can add to them directly.
        PrintData printData = new PrintData();
        printData.bodyData = new ArrayList<>();
        printData.fieldsData = new ArrayList<>();
        printData.costFields = new ArrayList<>();
        if(this.bodyData != null) {
            for (HashMap<String, String> body : this.bodyData) {
                // Each row map is rebuilt so that edits to the copy's rows never reach the
                // original; the String keys and values themselves are shared, which is harmless
                // because Strings cannot change.
                HashMap<String, String> temp = new HashMap<>();
                Set<Map.Entry<String, String>> entries = body.entrySet();
                for (Map.Entry<String, String> entry : entries){
                    temp.put(entry.getKey(),entry.getValue());
                }
                printData.bodyData.add(temp);
            }
        }
        if(this.fieldsData != null){
            for (FieldData fieldData : this.fieldsData){
                // A new FieldData is built per entry and filled field by field, so changing the
                // copy's caption or data leaves the original entry as it was.
                FieldData temp = new FieldData();
                temp.field = fieldData.field;
                temp.type = fieldData.type;
                temp.groupName = fieldData.groupName;
                temp.caption = fieldData.caption;
                temp.data = fieldData.data;
                printData.fieldsData.add(temp);
            }
        }
        if(this.costFields != null){
            printData.costFields.addAll(this.costFields);
        }
        printData.modelId = this.modelId;
        printData.mdlId = this.mdlId;
        printData.title = this.title;
        return printData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(mdlId);
        dest.writeInt(modelId);
        dest.writeStringList(costFields);
        dest.writeTypedList(fieldsData);
    }
}
