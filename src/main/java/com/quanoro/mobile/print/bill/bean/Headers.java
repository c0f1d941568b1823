/*
 * Holds a header or footer row as a list of columns, with a cutOff flag and the layout flags from
 * RowData. It goes through a Parcel in a fixed field order, and copyList hands out independent
 * copies of the column list.
 */
package com.quanoro.mobile.print.bill.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class Headers extends RowData implements Parcelable {

    public ArrayList<Column> headerList;  //打印内容

    public boolean cutOff = false;      //折行打印

    public Headers(){};

    /**
     * Must read in the same order writeToParcel writes: columns, cutOff, then the four RowData
     * flags.
     */
    protected Headers(Parcel in) {
        headerList = in.createTypedArrayList(Column.CREATOR);
        cutOff = in.readByte() != 0;
        linkBody = in.readByte() != 0;
        useGrid = in.readByte() != 0;
        doubleHW = in.readByte() != 0;
        boldText = in.readByte() != 0;
    }

    public static final Creator<Headers> CREATOR = new Creator<Headers>() {
        @Override
        public Headers createFromParcel(Parcel in) {
            return new Headers(in);
        }

        @Override
        public Headers[] newArray(int size) {
            return new Headers[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Makes a deep copy by turning the list into JSON with Gson and parsing it back, so changes to
     * the returned columns leave headerList alone. A null or empty list is returned as the same
     * reference, not copied.
     */
    public ArrayList<Column> copyList() {
        if(headerList != null && !headerList.isEmpty()){
            String json = new Gson().toJson(headerList);
            return new Gson().fromJson(json, new TypeToken<ArrayList<Column>>(){}.getType());
        }
        return headerList;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(headerList);
        parcel.writeByte((byte) (cutOff ? 1 : 0));
        parcel.writeByte((byte) (linkBody ? 1 : 0));
        parcel.writeByte((byte) (useGrid ? 1 : 0));
        parcel.writeByte((byte) (doubleHW ? 1 : 0));
        parcel.writeByte((byte) (boldText ? 1 : 0));
    }
}
