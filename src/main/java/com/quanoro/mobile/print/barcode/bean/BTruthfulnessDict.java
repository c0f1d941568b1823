/*
 * Describes label paper: width, height and a spacing that both constructors set, the public one
 * always to 3. Parcelable support writes and reads the three floats in the order width, height,
 * space, so the two sides must change together. equals compares only width and height, so dicts
 * that differ only in spacing count as equal.
 */
package com.quanoro.mobile.print.barcode.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BTruthfulnessDict implements Parcelable {
    public float width = 30;
    public float height = 40;
    public float space = 3;

    public BTruthfulnessDict(float width, float height) {
        super();
        this.width = width;  //宽
        this.height = height;//高
        this.space = 3;
    }

    /**
     * The read order must match writeToParcel exactly, or values land in the wrong fields.
     */
    protected BTruthfulnessDict(Parcel in) {
        width = in.readFloat();
        height = in.readFloat();
        space = in.readFloat();
    }

    public static final Creator<BTruthfulnessDict> CREATOR = new Creator<BTruthfulnessDict>() {
        @Override
        public BTruthfulnessDict createFromParcel(Parcel in) {
            return new BTruthfulnessDict(in);
        }

        @Override
        public BTruthfulnessDict[] newArray(int size) {
            return new BTruthfulnessDict[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BTruthfulnessDict) {
            BTruthfulnessDict dict = (BTruthfulnessDict) obj;
            // Floats are compared with ==, so 30.0 and 30.000001 count as different sizes.
            if (dict.width == width && dict.height == height) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeFloat(space);
    }
}
