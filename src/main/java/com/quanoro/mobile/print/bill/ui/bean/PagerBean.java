/*
 * Holds the page settings of a print template in Parcelable form and converts them to and from
 * PrintModelData. modelData2PagerBean loads each setting from the model and pagerBean2ModelData
 * writes them back. The two display helpers turn gridHeight and width into labels for the UI.
 */
package com.quanoro.mobile.print.bill.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanoro.mobile.print.bill.bean.TextAlign;
import com.quanoro.mobile.print.utils.PrinterFactory;

public class PagerBean implements Parcelable{
    //模板名称
    public String title;
    public int printType = 1;
    public int pageSize = 0;
    //宽度
    public int width = 69;
    //厚纸
    public boolean thick = false;
    //字体
    public int font = 0;
    //时间间隔
    public float timeInterval = 5;
    //指定单据的表头打印行数
    public int headerperpage = 0;
    public int titleperpage = 0;
    public int fixedbodyrows = 0;
    //容器表格填充空白行数
    public int emptybodyrows = 0;
    //打印时间
    public int showprinttime = 1;
    //页码样式
    public int pagenumberstyle = 0;
    //显示更多
    public int showtec = 1;
    //单据文本对齐方式，默认左对齐
    public int textalign = TextAlign.TEXT_ALIGN_LEFT;
    //全局改变打印表格的高度 0（高）  1（中）  2（低）
    public int gridHeight = 0;

    public PagerBean() {}

    /**
     * Reads fields in the same order writeToParcel writes them; thick travels as a byte and any
     * nonzero byte means true.
     */
    protected PagerBean(Parcel in) {
        title = in.readString();
        printType = in.readInt();
        pageSize = in.readInt();
        width = in.readInt();
        thick = in.readByte() != 0;
        font = in.readInt();
        timeInterval = in.readFloat();
        headerperpage = in.readInt();
        titleperpage = in.readInt();
        fixedbodyrows = in.readInt();
        emptybodyrows = in.readInt();
        showprinttime = in.readInt();
        pagenumberstyle = in.readInt();
        showtec = in.readInt();
        textalign = in.readInt();
        gridHeight = in.readInt();
    }

    public static final Creator<PagerBean> CREATOR = new Creator<PagerBean>() {
        @Override
        public PagerBean createFromParcel(Parcel in) {
            return new PagerBean(in);
        }

        @Override
        public PagerBean[] newArray(int size) {
            return new PagerBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any value other than 1 or 2, not only 0, falls through to the high label.
     */
    public String getGridHeight(){
        if(gridHeight == 2){
            return "低";
        }else if(gridHeight == 1){
            return "中";
        }
        return "高";
    }

    /**
     * Builds a width and height label from width; only widths 105 and 62 take their height from
     * pageSize through PrinterFactory.getSize, the other listed widths use fixed height text, and
     * an unlisted width such as 80 returns an empty string.
     */
    public String getPageTitle(){
        if(width == 105 || width == 62){
            return "宽度:" + PrinterFactory.getWidth(width) + ",高度" + PrinterFactory.getSize(pageSize);
        }else if(width == 33){
            return "宽度:" + PrinterFactory.getWidth(width) + ",高度:无限高";
        }else if(width == 69){
            return "宽度:" + PrinterFactory.getWidth(width) + ",高度:无限高";
        }else if(width == 48){
            return "宽度:" + PrinterFactory.getWidth(width) + ",高度:无限高";
        }else if(width == 32){
            return "宽度:" + PrinterFactory.getWidth(width) + ",高度:无限高";
        }else if(width == 104){
            return "宽度:" + PrinterFactory.getWidth(width) + ",高度:297mm";
        }else if(width == 94){
            return "宽度:" + PrinterFactory.getWidth(width) + ",高度:257mm";
        }
        return "";
    }

    /**
     * thick becomes true only when the model value is exactly 1, and textalign comes from
     * data.getTextAlign() rather than from a field.
     */
    public void modelData2PagerBean(PrintModelData data){
        title = data.Title;
        printType = data.PrintType;
        width = data.Widths;
        pageSize = data.Height;
        thick = data.thick == 1;
        font = data.fontType;
        timeInterval = data.timeInterval;
        headerperpage = data.HeaderPerPage;
        titleperpage = data.TitlePerPage;
        fixedbodyrows = data.FixedBodyRows;
        emptybodyrows = data.EmptyBodyRows;
        pagenumberstyle = data.PageNumberStyle;
        showprinttime = data.ShowPrintTime;
        showtec = data.ShowTec;
        gridHeight = data.gridHeight;
        textalign = data.getTextAlign();
    }

    /**
     * thick is written back as 1 or 0 so that modelData2PagerBean reads the same value again.
     */
    public void pagerBean2ModelData(PrintModelData data){
        data.Title = title;
        data.fontType = font;
        data.PrintType = printType;
        data.Height = pageSize;
        data.Widths = width;
        data.thick = thick ? 1 : 0;
        data.timeInterval = timeInterval;
        data.HeaderPerPage = headerperpage;
        data.TitlePerPage = titleperpage;
        data.FixedBodyRows = fixedbodyrows;
        data.EmptyBodyRows = emptybodyrows;
        data.PageNumberStyle = pagenumberstyle;
        data.ShowPrintTime = showprinttime;
        data.ShowTec = showtec;
        data.gridHeight = gridHeight;
    }


    /**
     * Order must mirror the Parcel constructor field by field, with thick as one byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(printType);
        dest.writeInt(pageSize);
        dest.writeInt(width);
        dest.writeByte((byte) (thick ? 1 : 0));
        dest.writeInt(font);
        dest.writeFloat(timeInterval);
        dest.writeInt(headerperpage);
        dest.writeInt(titleperpage);
        dest.writeInt(fixedbodyrows);
        dest.writeInt(emptybodyrows);
        dest.writeInt(showprinttime);
        dest.writeInt(pagenumberstyle);
        dest.writeInt(showtec);
        dest.writeInt(textalign);
        dest.writeInt(gridHeight);
    }
}
