package com.quanoro.mobile.print.printer.order;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Command set a printer type supports. Each method returns the bytes for one command. Bitmap and
 * QR output comes back as several chunks, because image data can be large.
 */
public interface PrintOrder {

    /**
     * 初始化
     * @return
     */
    ArrayList<Byte> initialize();

    /**
     * 设置打印数据，纸张类型等
     * @return
     */
    ArrayList<Byte> setPageConfig(int type);

    /**
     * 设置对齐方式
     * @return
     */
    ArrayList<Byte> setAlign(int direction);

    /**
     * 设置字体样式
     * @return
     */
    ArrayList<Byte> setTextStyle(boolean isBold, boolean isUnderLine);

    /**
     * 设置字体
     * @return
     */
    ArrayList<Byte> setFonts(int fonts);

    /**
     * 设置纵向行间距
     * @return
     */
    ArrayList<Byte> setLineSpace(float lineSpace);

    /**
     * 设置默认纵向行间距
     * @return
     */
    ArrayList<Byte> setDefaultLineSpace();

    /**
     * 设置连接下一行
     * @return
     */
    ArrayList<Byte> setLineConnection();

    /**
     * 打印文字
     * @return
     */
    ArrayList<Byte> printText(String text);

    /**
     * 打印图片
     * @return
     */
    ArrayList<List<Byte>> printBitmap(Bitmap bitmap, int width);

    /**
     * 打印定位点阵
     * @return
     */
    ArrayList<List<Byte>> printQRCode(String content, int width);

    /**
     * 走页
     * @return
     */
    ArrayList<Byte> feed();

    /**
     * 切刀
     * @return
     */
    ArrayList<Byte> cut();

    /**
     * 取消位图模式
     * @return
     */
    ArrayList<Byte> cancelBitmapMode();
}
