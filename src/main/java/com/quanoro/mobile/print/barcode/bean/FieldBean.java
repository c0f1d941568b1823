/*
 * Describes one field a label can show: its key, value, display name, a 0/1 selection flag and a
 * content type. It is Parcelable, writing selected, field, value, name and type in that order; the
 * Parcel constructor reads them back in the same order. The no-argument constructor keeps empty
 * strings and type 0, and the two-argument constructor also sets type 0, which is continuous text.
 */
package com.quanoro.mobile.print.barcode.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FieldBean implements Parcelable {
    public int selected = 0; // 0未选中 1已选中
    public String field = ""; // 字段
    public String value = ""; // 字段值
    public String name = ""; // 名称
    public int type; // 0 连续文本 1图片 2条形码

    public FieldBean() {
    }

    /**
     * Reordering these reads without matching writeToParcel would shift the values into the wrong
     * fields.
     */
    protected FieldBean(Parcel in) {
        selected = in.readInt();
        field = in.readString();
        value = in.readString();
        name = in.readString();
        type = in.readInt();
    }

    public static final Creator<FieldBean> CREATOR = new Creator<FieldBean>() {
        @Override
        public FieldBean createFromParcel(Parcel in) {
            return new FieldBean(in);
        }

        @Override
        public FieldBean[] newArray(int size) {
            return new FieldBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selected);
        dest.writeString(field);
        dest.writeString(value);
        dest.writeString(name);
        dest.writeInt(type);
    }

    public FieldBean(String field, String name) {
        this.field = field;
        this.name = name;
        this.type = 0;
    }

    /**
     * The type is taken as given, with no check against the three listed values.
     */
    public FieldBean(String field, String name, int type) {
        this.field = field;
        this.name = name;
        this.type = type;
    }
}
