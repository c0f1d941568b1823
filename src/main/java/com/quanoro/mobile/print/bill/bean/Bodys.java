/*
 * Holds the layout options and column list for a bill's body. It goes through a Parcel, where the
 * constructor and writeToParcel must keep the same field order.
 */
package com.quanoro.mobile.print.bill.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Bodys implements Parcelable{

    public boolean useGrid;      //单行表格
    public boolean cutOff;       //换行打印
    public boolean skuGap;       //不同sku打印分割线
    /**
     * Unlike the other flags, this one starts as true.
     */
    public boolean autoWeight = true;

    public String skuString;     //需要区分的sku
    public String skuDisplay;    //添加不同sku的分隔处理
    public String pivotSkuKey;   //数据透视sku
    public String attrString;

    public ArrayList<String> groupSkus;   //特殊分组显示的sku集合
    public int textAlign = TextAlign.TEXT_ALIGN_LEFT;

    public ArrayList<Column> columns;    //打印内容


    public Bodys(){};

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding a field on one side only
     * shifts every later read.
     */
    protected Bodys(Parcel in) {
        useGrid = in.readByte() != 0;
        cutOff = in.readByte() != 0;
        skuGap = in.readByte() != 0;
        skuString = in.readString();
        skuDisplay = in.readString();
        pivotSkuKey = in.readString();
        attrString = in.readString();
        // Each column is rebuilt through Column.CREATOR, which matches the writeTypedList call on
        // the writing side.
        columns = in.createTypedArrayList(Column.CREATOR);
        autoWeight = in.readByte() != 0;
        textAlign = in.readInt();
        // groupSkus is written last and so must be read last.
        groupSkus = in.createStringArrayList();
    }

    public static final Creator<Bodys> CREATOR = new Creator<Bodys>() {
        @Override
        public Bodys createFromParcel(Parcel in) {
            return new Bodys(in);
        }

        @Override
        public Bodys[] newArray(int size) {
            return new Bodys[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is stored as one byte, 1 or 0, and read back as true when the byte is nonzero.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (useGrid ? 1 : 0));
        parcel.writeByte((byte) (cutOff ? 1 : 0));
        parcel.writeByte((byte) (skuGap ? 1 : 0));
        parcel.writeString(skuString);
        parcel.writeString(skuDisplay);
        parcel.writeString(pivotSkuKey);
        parcel.writeString(attrString);
        parcel.writeTypedList(columns);
        parcel.writeByte((byte) (autoWeight ? 1 : 0));
        parcel.writeInt(textAlign);
        parcel.writeStringList(groupSkus);
    }
}
