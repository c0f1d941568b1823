/*
 * Builds CPCL label commands for each record. They are encoded as GBK and appended as byte chunks
 * to the inherited printContent list, which createPrintData returns. A record with a positive num
 * gets a header line carrying the label height and copy count, then the setup from init and
 * setPageSize, then its layout items from addPrintData, then FORM and PRINT. A record whose num is
 * zero or less adds nothing. Each builder assembles its command in the shared StringBuffer sb, and
 * addOrder or addOrderWithoutLine encode it and empty sb.
 */
package com.quanoro.mobile.print.printer.order.barcode;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quanoro.mobile.print.barcode.bean.BData;
import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.barcode.bean.BTruthfulnessDict;
import com.quanoro.mobile.print.printer.util.CodeFormatUtils;
import com.quanoro.mobile.print.scan.QRCodeUtil;
import com.quanoro.mobile.print.utils.DataFormatUtil;
import com.quanoro.mobile.print.utils.GpUtils;
import com.quanoro.mobile.print.utils.ImageTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SPRTL51BarPrintOrder extends BarPrintOrder {
    /**
     * Shared scratch buffer for one command at a time. It is emptied only when addOrder or
     * addOrderWithoutLine encode successfully.
     */
    private final StringBuffer sb = new StringBuffer();

    /**
     * 生成打印数据
     *
     * @return
     */
    @Override
    public List<List<Byte>> createPrintData() {
        for (int i = 0; i < printData.size(); i++) {
            // This local shadows the list field; i is the index that getData receives for this
            // record.
            BPrintData printData = this.printData.get(i);
            // The dictionary height is in millimetres, as setPageSize writes it, and times 8 gives
            // dots: 30 becomes 240.
            int height = (int) (printData.truthfulnessDict.height * 8);
            int num = (int) DataFormatUtil.parseDouble(getData(i, "num"));
            if (num > 0) {
                // Header fields are offset 0, resolution 200 by 200, label height and quantity:
                // height 30 with num 2 gives "! 0 200 200 240 2".
                addOrder("! 0 200 200 " + height + " " + num);
                init(printData.truthfulnessDict);
                addPrintData(i, printData);
                // FORM and PRINT close the label opened by the header, and they are written only
                // in this branch, so each header gets its pair.
                addOrder("FORM");
                addOrder("PRINT");
            }
        }
        return printContent;
    }

    /**
     * 标签初始化
     *
     * @param truthfulnessDict
     */
    protected void init(BTruthfulnessDict truthfulnessDict) {
        // Page size and gap come first and CLS comes last, before addPrintData adds the items.
        setPageSize(truthfulnessDict);
        // REFERENCE 8,8 sets the origin 8 dots in on both axes.
        addOrder("REFERENCE 8,8");
        addOrder("SPEED 4");// 速度
        addOrder("DENSITY 8");//密度
        addOrder("DIRECTION 0");// 正向 0
        // Each of these five ends with CR LF; the addLine() after SHIFT 0 ends the last one
        // before CLS.
        addOrder("SET HEAD ON");
        addOrder("SET PRINTKEY OFF");
        addOrder("SET KEY1 ON");
        addOrder("SET KEY2 ON");
        addOrderWithoutLine("SHIFT 0");
        addLine();
        addOrder("CLS");// 清缓存
    }

    /**
     * Fractions are dropped by the int casts: width 58, height 40.9 and space 3 give "SIZE 58
     * mm,40 mm" and "GAP 3 mm,0 mm".
     */
    protected void setPageSize(BTruthfulnessDict truthfulnessDict) {
        sb.append("SIZE ");
        sb.append((int) truthfulnessDict.width);
        sb.append(" mm,");
        sb.append((int) truthfulnessDict.height);
        sb.append(" mm");
        addOrder(sb.toString());
        // addOrder has just emptied sb, so GAP starts a new command.
        sb.append("GAP ");
        sb.append((int) truthfulnessDict.space);
        sb.append(" mm,0 mm");
        addOrder(sb.toString());
    }


    /**
     * 打印数据
     *
     * @param i
     * @param printData
     */
    private void addPrintData(int i, BPrintData printData) {
        for (BData data : printData.data) {
            // Items go out in list order. A type outside 0 to 4 adds nothing.
            switch (data.type) {
                case 0:// 文本
                    // With isPrintTitle, the text is the title, a colon and the field value;
                    // without it, the value alone.
                    addText((int) data.x, (int) data.y, data.font, data.isPrintTitle ? data.title + ":" + getData(i, data.field) : getData(i, data.field));
                    break;
                case 1:// 条码
                    // The code always comes from the record's barCode field, not from data.field.
                    String code = getData(i, "barCode");
                    switch (data.printType) {
                        case 1:
                            // The image gets the item height minus 38, leaving room below for the
                            // caption: height 120 gives 82.
                            int height = (int) (data.height - 38);
                            Bitmap bitmap = QRCodeUtil.createQRCode(code, (int) (data.width), (int) height, CodeFormatUtils.getCodeFormat(data.codeType));
                            // A null image from QRCodeUtil skips both the picture and its caption.
                            if (bitmap != null) {
                                addBitmap((int) data.x, (int) data.y, (int) data.width, (int) height, ImageTools.bitmaptoString(bitmap));
                                // The caption is placed 2 dots under the unrounded image height,
                                // so y 10 with height 82 puts it at y 94.
                                addText((int) data.x, (int) (data.y + height + 2), 0, code);
                            }
                            break;
                        default:
                            // Passes the full item height; addBarcode takes 38 off.
                            addBarcode((int) data.x, (int) data.y, data.codeType, (int) data.height, code);
                            break;
                    }
                    break;
                case 2:// 图片
                    addBitmap((int) data.x, (int) data.y, (int) data.width, (int) data.height, data.image);
                    break;
                case 3:// 备注
                    addText((int) data.x, (int) data.y, data.font, data.remark);
                    break;
                case 4:// 日期
                    // Uses 当前日期 when the title is empty, and shows the title only when
                    // isPrintTitle is true.
                    String title = TextUtils.isEmpty(data.title) ? "当前日期" : data.title;
                    addText((int) data.x, (int) data.y, data.font, data.isPrintTitle ? title + ":" + getPrintDate() : getPrintDate());
                    break;
            }
        }
    }


    /**
     * 文本
     *
     * @param x        x
     * @param y        y
     * @param fontSize
     * @param content
     */
    private void addText(int x, int y, int fontSize, String content) {
        // Builds TEXT 24 size x y content, space-separated and unquoted, so the content runs to
        // the end of the line. fontSize 1, 2 and 3 map to sizes 10, 1 and 11, and 0 or any other
        // value maps to 0.
        sb.append("TEXT ");//文本
        sb.append(24 + " ");//字体大小
        switch (fontSize) {
            case 1:
                sb.append("10" + " ");
                break;
            case 2:
                sb.append("1" + " ");
                break;
            case 3:
                sb.append("11" + " ");
                break;
            default:
                sb.append("0" + " ");
                break;
        }
        sb.append(x);
        sb.append(" ");
        sb.append(y);
        sb.append(" ");
        sb.append(content);
        addOrder(sb.toString());
    }


    /**
     * 条形码
     *
     * @param x        x
     * @param y        y
     * @param codeType
     * @param height
     * @param content
     */
    private void addBarcode(int x, int y, String codeType, int height, String content) {
        // The BARCODE-TEXT line before the barcode and BARCODE-TEXT OFF after it bracket this one
        // barcode, so the setting does not carry over to later barcodes in the label.
        addOrder("BARCODE-TEXT 55 0 0");
        // Builds BARCODE type 1 1 height x y content. The two 1 values fill the width and ratio
        // fields, and the height is the item height minus 38, so 90 gives 52.
        sb.append("BARCODE ");//条形码
        sb.append(codeType).append(" ");//条码类型
        sb.append("1 ");
        sb.append("1 ");
        sb.append(height - 38).append(" ");
        sb.append(x);
        sb.append(" ");
        sb.append(y);
        sb.append(" ");
        sb.append(content);
        addOrder(sb.toString());
        addOrder("BARCODE-TEXT OFF");
    }


    /**
     * 位图
     *
     * @param x
     * @param y
     * @param width
     * @param height
     * @param image
     */
    private void addBitmap(int x, int y, int width, int height, String image) {
        //图片宽度以字节为单位（8点=1字节）
        width = (width / 8) * 8;
        // Both sides round down to multiples of 8: 77 by 50 becomes 72 by 48, written as 9 bytes
        // wide. A side under 8 becomes 0 and, like an empty image string, makes the method add
        // nothing.
        height = (height / 8) * 8;
        if (!TextUtils.isEmpty(image) && width > 0 && height > 0) {
            Bitmap bmp = ImageTools.stringToBitmap(image);
            // Scaling to the rounded size keeps each pixel row at exactly the byte width given in
            // the CG header.
            Bitmap b = GpUtils.resizeImage(bmp, width, height);
            sb.append("CG ");
            sb.append(width / 8).append(" ");//图片宽度以字节为单位（8点=1字节）
            sb.append(height).append(" ");//图片在y轴方向以点为单位
            sb.append(x);
            sb.append(" ");
            sb.append(y);
            sb.append(" ");
            // The CG header ends in a space with no CR LF, so the raw pixel bytes follow it
            // directly.
            addOrderWithoutLine(sb.toString());
            ArrayList<Byte> list = new ArrayList<>();
            // Pixel bytes come from GpUtils with the flag 0 and form their own chunk. No CR LF is
            // added after them here, so the next command's bytes follow the data directly.
            GpUtils.addBitImage(GpUtils.bitmapToPix(b, (byte) 0), list);
            printContent.add(list);
        }
    }


    /**
     * 回车
     */
    private void addLine() {
        // Two-byte chunk added after every addOrder command, and called directly after SHIFT 0 in
        // init.
        List<Byte> list = new ArrayList<>();
        list.add(((byte) 0x0D));//回车
        list.add(((byte) 0x0A));//换行
        printContent.add(list);
    }

    /**
     * 添加指令
     *
     * @param content
     */
    protected void addOrder(String content) {
        try {
            List<Byte> line = new ArrayList<>();
            // GBK encoding; each byte is boxed into the chunk list.
            byte[] lineByte = content.getBytes("GBK");
            for (byte b : lineByte) {
                line.add(b);
            }
            // Clearing sb is what lets the builders reuse it. If GBK is unsupported, the command
            // is not added, the trace is printed, and sb keeps its text.
            sb.delete(0, sb.length());
            printContent.add(line);
            addLine();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Like addOrder but leaves off the CR LF, for the SHIFT 0 line and the CG header.
     */
    private void addOrderWithoutLine(String content) {
        try {
            List<Byte> line = new ArrayList<>();
            byte[] lineByte = content.getBytes("GBK");
            for (byte b : lineByte) {
                line.add(b);
            }
            sb.delete(0, sb.length());
            printContent.add(line);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void setPrintData(List<BPrintData> printData) {
        super.setPrintData(printData);
    }
}
