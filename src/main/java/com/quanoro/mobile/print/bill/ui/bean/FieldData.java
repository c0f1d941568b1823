/*
 * Holds one printable field with its group, key, caption, current value and a header or body type,
 * and can travel through a Parcel in a fixed field order.
 */
package com.quanoro.mobile.print.bill.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FieldData implements Parcelable{
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_BODY = 2;
    public String groupName;
    public String field;
    public String caption;
    /**
     * Starts as an empty string so a field with no value prints nothing; only the varargs
     * constructors turn a passed null back into empty.
     */
    public String data = "";
    public int type = TYPE_HEADER;

    public FieldData(){}

    public FieldData(String field, String caption) {
        this.field = field;
        this.caption = caption;
    }

    /**
     * Fills fields by position as groupName, field, caption, data, ignoring extra values. Java
     * prefers the fixed two-String constructor, so new FieldData("a", "b") sets field and caption,
     * while three strings land here and set groupName, field and caption.
     */
    public FieldData(String... values) {
        if (values != null) {
            if (values.length > 0) {
                groupName = values[0];
            }
            if (values.length > 1) {
                field = values[1];
            }
            if (values.length > 2) {
                caption = values[2];
            }
            if (values.length > 3) {
                data = values[3];
                if (data == null) {
                    data = "";
                }
            }
        }
    }
    /**
     * Same positional filling as the varargs constructor, with the header or body type given
     * first.
     */
    public FieldData(int type, String... values) {
        this.type = type;
        if (values != null) {
            if (values.length > 0) {
                groupName = values[0];
            }
            if (values.length > 1) {
                field = values[1];
            }
            if (values.length > 2) {
                caption = values[2];
            }
            if (values.length > 3) {
                data = values[3];
                if (data == null) {
                    data = "";
                }
            }
        }
    }

    /**
     * Assigns data exactly as given, including null.
     */
    public FieldData(String groupName, String field, String caption, String data,int type) {
        this.groupName = groupName;
        this.field = field;
        this.caption = caption;
        this.data = data;
        this.type = type;
    }

    /**
     * Reads in exactly the order writeToParcel writes: four strings, then the type int.
     */
    protected FieldData(Parcel in) {
        groupName = in.readString();
        field = in.readString();
        caption = in.readString();
        data = in.readString();
        type = in.readInt();
    }

    public static final Creator<FieldData> CREATOR = new Creator<FieldData>() {
        @Override
        public FieldData createFromParcel(Parcel in) {
            return new FieldData(in);
        }

        @Override
        public FieldData[] newArray(int size) {
            return new FieldData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupName);
        dest.writeString(field);
        dest.writeString(caption);
        dest.writeString(data);
        dest.writeInt(type);
    }
}
