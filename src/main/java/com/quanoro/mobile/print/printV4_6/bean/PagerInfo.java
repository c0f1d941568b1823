/*
 * Holds one paper configuration as three ints and builds its display text. getTitle and getDes
 * choose their wording from printType, width and pageSize. The object crosses between screens as a
 * Parcelable, so the Parcel constructor must read the fields in the same order that writeToParcel
 * writes them.
 */
package com.quanoro.mobile.print.printV4_6.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanoro.mobile.print.utils.PrinterFactory;

public class PagerInfo implements Parcelable {
    public int printType;//1: 热敏, 2: 针式, 3: A4/B5纸
    public int width;//页面宽度
    public int pageSize;//页面高度

    public PagerInfo() {
    }

    public PagerInfo(int printType, int width, int pageSize) {
        this.printType = printType;
        this.width = width;
        this.pageSize = pageSize;
    }

    /**
     * Read order printType, width, pageSize mirrors writeToParcel; changing one without the other
     * swaps field values.
     */
    protected PagerInfo(Parcel in) {
        printType = in.readInt();
        width = in.readInt();
        pageSize = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 纸张的描述
     */
    public String getDes() {
        // Any printType other than 1 or 3 falls into the last branch, for example (2, 62, 2)
        // yields the 11-hole tear-line text.
        if (printType == 1) {//热敏
            return "热敏打印机使用,一般做小票纸";
        } else if(printType == 3) {
            // Only width 104 gives A4; every other width here yields B5.
            return width == 104 ? "A4纸" : "B5纸";
        }else { //针式
            if(width == 33){
                return "针式打印机使用";
            } else if (pageSize == 1) {
                return "针式打印机使用,即每22个孔之间会有一个撕纸线";
            } else if (pageSize == 2) {
                return "针式打印机使用,即每11个孔之间会有一个撕纸线";
            } else {
                return "针式打印机使用,即每7个孔之间会有一个撕纸线";
            }
        }
    }

    /**
     * For printType 3 a height is appended only for widths 104 and 94. For (1, 48, 0) or (2, 33,
     * 0) the height reads unlimited. Any other case formats pageSize through
     * PrinterFactory.getSize.
     */
    public String getTitle() {
        String strTitle = "宽度: " + PrinterFactory.getWidth(width);
        if(printType == 3){
            if(width == 104){ //高度297mm
                strTitle += ", 高度: 297mm";
            }else if(width == 94){ //高度257mm
                strTitle += ", 高度: 257mm";
            }
        }else
        if (printType == 1 || width == 33) {
            strTitle += ", 高度: 无限高";
        } else {
            strTitle += ", 高度: " + PrinterFactory.getSize(pageSize);
        }
        return strTitle;
    }

    public static final Creator<PagerInfo> CREATOR = new Creator<PagerInfo>() {
        @Override
        public PagerInfo createFromParcel(Parcel in) {
            return new PagerInfo(in);
        }

        @Override
        public PagerInfo[] newArray(int size) {
            return new PagerInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(printType);
        dest.writeInt(width);
        dest.writeInt(pageSize);
    }
}
