/*
 * Describes one canvas element: its position, its size, a type the canvas reads as 0 text, 1 QR
 * code or 2 image, an image source kind, a text size, a data string, a local path and a loaded
 * bitmap. Parceling carries every field except the bitmap, so an element restored from a Parcel
 * has a null bitmap until it is reloaded.
 */
package com.quanoro.mobile.print.bill.ui.graphic;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class GraphicData implements Parcelable {
    public float x;
    public float y;
    public float width;
    public float height;
    public int type;
    public int bitmaptype = 0;
    public float textsize;
    public String data = "";
    public String localpath = "";
    /**
     * This field is filled by GraphicCanvas when the view is built, and is never written to a
     * Parcel.
     */
    public Bitmap bitmap;

    public GraphicData() {
    }

    protected GraphicData(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        width = in.readFloat();
        height = in.readFloat();
        type = in.readInt();
        bitmaptype = in.readInt();
        textsize = in.readFloat();
        // Both strings are read after the numeric fields, matching the order in writeToParcel.
        data = in.readString();
        localpath = in.readString();
    }

    /**
     * This copy shares the same Bitmap instance and String references as the source, so recycling
     * the bitmap through either element affects both.
     */
    public GraphicData copyData() {
        GraphicData temp = new GraphicData();
        temp.bitmaptype = bitmaptype;
        temp.type = type;
        temp.data = data;
        temp.textsize = textsize;
        temp.x = x;
        temp.y = y;
        temp.width = width;
        temp.height = height;
        temp.localpath = localpath;
        temp.bitmap = bitmap;

        return temp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeInt(this.type);
        dest.writeInt(this.bitmaptype);
        dest.writeFloat(this.textsize);
        dest.writeString(this.data);
        dest.writeString(this.localpath);

    }

    public static final Creator<GraphicData> CREATOR = new Creator<GraphicData>() {
        @Override
        public GraphicData createFromParcel(Parcel in) {
            return new GraphicData(in);
        }

        @Override
        public GraphicData[] newArray(int size) {
            return new GraphicData[size];
        }
    };
}
