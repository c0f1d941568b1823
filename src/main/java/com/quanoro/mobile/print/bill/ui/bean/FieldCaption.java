/*
 * Carries one renamed column caption between screens in a Parcel, writing field and then title and
 * reading them back in that same order.
 */
package com.quanoro.mobile.print.bill.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A column caption renamed by the user: field is the column, title the text printed for it.
 */
public class FieldCaption implements Parcelable {
    public String field;
    public String title;

    public FieldCaption() {}

    /**
     * The read order must match the write order in writeToParcel; changing one without the other
     * swaps or corrupts the two strings.
     */
    protected FieldCaption(Parcel in) {
        field = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(field);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<FieldCaption> CREATOR = new Creator<FieldCaption>() {
        @Override
        public FieldCaption createFromParcel(Parcel in) {
            return new FieldCaption(in);
        }

        @Override
        public FieldCaption[] newArray(int size) {
            return new FieldCaption[size];
        }
    };
}
