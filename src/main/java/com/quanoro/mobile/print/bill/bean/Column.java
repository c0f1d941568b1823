/*
 * Describes one printed column or cell: its marker field, caption and resolved data, plus a width
 * weight and optional text or graphic content. Layout flags come from RowData, and the Parcel form
 * puts them after the column's own fields.
 */
package com.quanoro.mobile.print.bill.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanoro.mobile.print.bill.ui.graphic.GraphicBean;

/**
 * 列表、栏目
 */
public class Column extends RowData implements Parcelable {

    //打印标识和实际内容
    public String field = "";          //标识 ~SKUNAME~
    public String caption = "";        //标题 商品名称
    public String data = "";           //标识对应数据 菠萝

    /**
     * Relative width share among columns. The default 1 gives equal columns.
     */
    public float weight = 1f;               //权重

    /****下面是复杂类型****/
    public int type = 1;        //数据类型

    public int lineType = 2;        //分割线类型

    public int align;               //对齐方式

    public String text;             //文本打印内容

    public GraphicBean graphicBean; //图片

    //JSON解析需要默认构造
    public Column(){};

    public Column(String field){
        this.field = field;
    }

    /**
     * Only the field marker decides equality, so two columns with the same marker but different
     * captions or data count as the same column.
     */
    @Override
    public boolean equals(Object obj) {
        if( obj instanceof Column ){
            return ((Column) obj).field.equals(this.field);
        }
        return false;
    }

    /**
     * The read order must match writeToParcel field by field. The four RowData flags come last.
     */
    protected Column(Parcel in) {
        field = in.readString();
        caption = in.readString();
        data = in.readString();
        weight = in.readFloat();
        type = in.readInt();
        lineType = in.readInt();
        align = in.readInt();
        text = in.readString();
        // GraphicBean's class loader is passed so the nested Parcelable can be rebuilt.
        graphicBean = in.readParcelable(GraphicBean.class.getClassLoader());
        linkBody = in.readByte() != 0;
        useGrid = in.readByte() != 0;
        doubleHW = in.readByte() != 0;
        boldText = in.readByte() != 0;
    }

    public static final Creator<Column> CREATOR = new Creator<Column>() {
        @Override
        public Column createFromParcel(Parcel in) {
            return new Column(in);
        }

        @Override
        public Column[] newArray(int size) {
            return new Column[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(field);
        parcel.writeString(caption);
        parcel.writeString(data);
        parcel.writeFloat(weight);
        parcel.writeInt(type);
        parcel.writeInt(lineType);
        parcel.writeInt(align);
        parcel.writeString(text);
        // The flags given to writeToParcel are passed on to the nested graphic.
        parcel.writeParcelable(graphicBean, i);
        parcel.writeByte((byte) (linkBody ? 1 : 0));
        parcel.writeByte((byte) (useGrid ? 1 : 0));
        parcel.writeByte((byte) (doubleHW ? 1 : 0));
        parcel.writeByte((byte) (boldText ? 1 : 0));
    }
}
