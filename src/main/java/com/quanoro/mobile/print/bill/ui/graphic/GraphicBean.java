/*
 * Holds a layout's width, height, left and right margins and its list of graphic elements, and
 * moves them through a Parcel. The Parcel constructor must read the four floats and the typed list
 * in the same order that writeToParcel writes them.
 */
package com.quanoro.mobile.print.bill.ui.graphic;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GraphicBean implements Parcelable {
    public float width;
    public float height;
    public float leftmargin;
    public float rightmargin;
    public ArrayList<GraphicData> graphicData;

    public GraphicBean() {
    }

    protected GraphicBean(Parcel in) {
        width = in.readFloat();
        height = in.readFloat();
        leftmargin = in.readFloat();
        rightmargin = in.readFloat();
        // Each element is rebuilt through GraphicData.CREATOR, so an element's bitmap does not
        // survive the Parcel.
        graphicData = in.createTypedArrayList(GraphicData.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeFloat(this.leftmargin);
        dest.writeFloat(this.rightmargin);
        dest.writeTypedList(this.graphicData);
    }

    public static final Creator<GraphicBean> CREATOR = new Creator<GraphicBean>() {
        @Override
        public GraphicBean createFromParcel(Parcel in) {
            return new GraphicBean(in);
        }

        @Override
        public GraphicBean[] newArray(int size) {
            return new GraphicBean[size];
        }
    };
}
