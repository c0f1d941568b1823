/*
 * Turns each label record into TSPL printer commands. Each command is encoded as GBK and appended
 * as a byte chunk to the inherited printContent list, which createPrintData returns. For every
 * record, createPrintData writes the page setup through init and setPageSize, draws the record's
 * layout items in addPrintData, and adds a PRINT line when the record's num is positive. Each
 * builder assembles its command text in the shared StringBuffer sb and then hands it to addOrder
 * or addOrderWithoutLine, which encode it and empty sb. Commands are ended by separate CR LF
 * chunks from addLine.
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

public class MHTBarPrintOrder extends BarPrintOrder {
    /**
     * Scratch buffer shared by every builder. It holds one command at a time and is emptied only
     * by addOrder or addOrderWithoutLine after a successful encode, so a builder must finish with
     * one of those before another builder starts.
     */
    private final StringBuffer sb = new StringBuffer();

    @Override
    public List<List<Byte>> createPrintData() {
        for (int i = 0; i < printData.size(); i++) {
            // This local shadows the printData list field; the index i is what getData receives
            // for this record's values.
            BPrintData printData = this.printData.get(i);
            // Setup and layout are written for every record, even one whose num is zero or less;
            // only the PRINT line is left out then.
            init(printData.truthfulnessDict);
            addPrintData(i, printData);
            // The value from getData goes through DataFormatUtil.parseDouble and is then cast to
            // int, which drops the fraction: a parsed 3.7 becomes 3 copies, and a parsed 0.5
            // becomes 0, so no PRINT is added.
            int num = (int) DataFormatUtil.parseDouble(getData(i, "num"));
            if (num > 0) {
                // PRINT m,n prints m label sets of n copies each; with num 3 the line is "PRINT
                // 1,3".
                addOrder("PRINT 1," + num);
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
        // Page size and gap go first and CLS goes last, so the image buffer is empty before
        // addPrintData draws into it.
        setPageSize(truthfulnessDict);
        // REFERENCE 8,8 moves the origin 8 dots right and 8 dots down, so every x and y taken from
        // the layout is offset by that amount.
        addOrder("REFERENCE 8,8");
        addOrder("SPEED 4");// 速度
        addOrder("DENSITY 8");//密度
        addOrder("DIRECTION 0");// 正向 0
        // Each setup command ends with CR LF; the addLine() after SHIFT 0 ends that command so
        // CLS starts on its own line.
        addOrder("SET HEAD ON");
        addOrder("SET PRINTKEY OFF");
        addOrder("SET KEY1 ON");
        addOrder("SET KEY2 ON");
        addOrderWithoutLine("SHIFT 0");
        addLine();
        addOrder("CLS");// 清缓存
    }

    /**
     * Casts each double to int, so fractions are dropped: width 40.5, height 30 and space 2 give
     * "SIZE 40 mm,30 mm" and "GAP 2 mm,0 mm".
     */
    protected void setPageSize(BTruthfulnessDict truthfulnessDict) {
        sb.append("SIZE ");
        sb.append((int) truthfulnessDict.width);
        sb.append(" mm,");
        sb.append((int) truthfulnessDict.height);
        sb.append(" mm");
        addOrder(sb.toString());
        // sb is empty again here because addOrder cleared it, so GAP starts a fresh command.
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
            // Items are emitted in list order. A type outside 0 to 4 matches no case and adds
            // nothing.
            switch (data.type) {
                case 0:// 文本
                    // Prints the value looked up by data.field, prefixed with the title and a
                    // colon when isPrintTitle is set: title Name with value Tea prints "Name:Tea".
                    addText((int) data.x, (int) data.y, data.font, data.isPrintTitle ? data.title + ":" + getData(i, data.field) : getData(i, data.field));
                    break;
                case 1:// 条码
                    // Barcode items always take their content from the record's barCode field,
                    // whatever data.field holds.
                    String code = getData(i, "barCode");
                    switch (data.printType) {
                        case 1:
                            // 38 dots of the item height are held back for the caption under the
                            // image, so an item height of 138 leaves 100 for the image.
                            int height = (int) (data.height - 38);
                            Bitmap bitmap = QRCodeUtil.createQRCode(code, (int) (data.width), (int) height, CodeFormatUtils.getCodeFormat(data.codeType));
                            // When QRCodeUtil returns null, this item emits neither the image nor
                            // the caption.
                            if (bitmap != null) {
                                addBitmap((int) data.x, (int) data.y, (int) data.width, (int) height, ImageTools.bitmaptoString(bitmap));
                                // The caption sits 2 dots below the unrounded image height: with y
                                // 20 and height 100 it lands at y 122, while addBitmap rounds the
                                // image itself down to 96 dots.
                                addText((int) data.x, (int) (data.y + height + 2), 0, code);
                            }
                            break;
                        default:
                            // Passes the full item height; addBarcode subtracts the 38 itself.
                            addBarcode((int) data.x, (int) data.y, data.codeType, (int) data.height, code);
                            break;
                    }
                    break;
                case 2:// 图片
                    // data.image holds the picture as a string, which addBitmap decodes.
                    addBitmap((int) data.x, (int) data.y, (int) data.width, (int) data.height, data.image);
                    break;
                case 3:// 备注
                    addText((int) data.x, (int) data.y, data.font, data.remark);
                    break;
                case 4:// 日期
                    // An empty title falls back to 当前日期; either way the title is printed only when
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
        // Builds TEXT x,y,"TSS24.BF2",0,xm,ym,"content", where 0 is the rotation. fontSize picks
        // the width and height multipliers: 1 doubles the width, 2 doubles the height, 3 doubles
        // both, and 0 or any other value keeps 1,1.
        sb.append("TEXT ");//文本
        sb.append(x);
        sb.append(",");
        sb.append(y);
        sb.append(",");
        sb.append("\"TSS24.BF2\",");//字体
        sb.append("0,");
        switch (fontSize) {
            case 0:
                sb.append("1,");
                sb.append("1,");
                break;
            case 1:
                sb.append("2,");
                sb.append("1,");
                break;
            case 2:
                sb.append("1,");
                sb.append("2,");
                break;
            case 3:
                sb.append("2,");
                sb.append("2,");
                break;
            default:
                sb.append("1,");
                sb.append("1,");
                break;
        }
        sb.append("\"");
        sb.append(content);
        sb.append("\"");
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
        // Builds BARCODE x,y,"type",height,1,0,2,2,"content". The height is the item height minus
        // 38, so 100 gives 62 and an item height under 38 gives a negative value. 1 shows the
        // human-readable line, 0 is the rotation, and 2,2 are the narrow and wide bar widths.
        sb.append("BARCODE ");//条形码
        sb.append(x);
        sb.append(",");
        sb.append(y);
        sb.append(",");
        sb.append("\"" + codeType + "\"");//条码类型
        sb.append(",");
        sb.append(height - 38);//条码高度
        sb.append(",");
        sb.append("1,");
        sb.append("0,");
        sb.append("2,");
        sb.append("2,");
        sb.append("\"" + content + "\"");
        addOrder(sb.toString());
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
        // Both sides are rounded down to multiples of 8, so 203 by 100 becomes 200 by 96 and the
        // header gets 25 bytes of width. A side under 8 becomes 0 and, like an empty image string,
        // makes the method add nothing.
        height = (height / 8) * 8;
        if (!TextUtils.isEmpty(image) && width > 0 && height > 0) {
            Bitmap bmp = ImageTools.stringToBitmap(image);
            // The decoded image is scaled to the rounded size so its pixel rows match the byte
            // width written in the header.
            Bitmap b = GpUtils.resizeImage(bmp, width, height);
            sb.append("BITMAP ");
            sb.append(x);
            sb.append(",");
            sb.append(y);
            sb.append(",");
            sb.append(width / 8);//图片宽度以字节为单位（8点=1字节）
            sb.append(",");
            sb.append(height);//图片在y轴方向以点为单位
            sb.append(",0,");
            // The header ends in the mode 0 and a comma, with no CR LF, so the raw pixel bytes
            // follow it directly.
            addOrderWithoutLine(sb.toString());
            ArrayList<Byte> list = new ArrayList<>();
            // GpUtils turns the image into pixel bytes, with the flag 1 passed through, and those
            // bytes become a chunk of their own.
            GpUtils.addBitImage(GpUtils.bitmapToPix(b, (byte) 1), list);
            printContent.add(list);
            // This CR LF ends the BITMAP command after its raw data.
            addLine();
        }
    }


    /**
     * 回车
     */
    private void addLine() {
        // A two-byte chunk of its own. addOrder calls it after every command, and callers call it
        // directly to end commands sent through addOrderWithoutLine.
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
            // Encodes as GBK and boxes each byte into the chunk list.
            byte[] lineByte = content.getBytes("GBK");
            for (byte b : lineByte) {
                line.add(b);
            }
            // sb is cleared only after a successful encode. On UnsupportedEncodingException the
            // stack trace is printed, nothing is added, and sb keeps its text.
            sb.delete(0, sb.length());
            printContent.add(line);
            addLine();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same as addOrder but without the CR LF, for commands whose ending is sent separately, such
     * as SHIFT 0 and the BITMAP header.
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
