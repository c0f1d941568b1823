/*
 * Builds a text command stream for labels with one pass per template: page setup, then a command
 * for each element, then a PRINT with the row's copy count. Every command is GBK-encoded into its
 * own chunk of printContent and is normally followed by a fixed two-byte chunk. Bitmap pixel data
 * goes into a chunk of its own. The helpers share the builder sb, which addOrder or
 * addOrderWithoutLine empties after encoding, so each helper ends with one of those calls.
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

public class DSDL206BarPrintOrder extends BarPrintOrder{

    private final StringBuffer sb = new StringBuffer();

    @Override
    public List<List<Byte>> createPrintData() {

        for(int i = 0; i < printData.size(); i++) {

            BPrintData bPrintData = printData.get(i);
            init(bPrintData.truthfulnessDict);
            addPrintData(i, bPrintData);
            // Row i's "num" is read as a double and truncated, so "3.0" becomes 3; a count of zero
            // or less emits no PRINT for that label.
            int num = (int) DataFormatUtil.parseDouble(getData(i, "num"));
            if (num > 0) {
                // The first number is fixed at 1 and the second is the copy count, for example
                // "PRINT 1,3".
                addOrder("PRINT " + 1 + "," + num);
            }
        }
        return printContent;
    }

    /**
     * Setup commands and CLS are added before any drawing command that addPrintData appends.
     */
    protected void init(BTruthfulnessDict dict) {
        setPageSize(dict);

        addOrder("REFERENCE 8,8");
        addOrder("SPEED 4");
        addOrder("DENSITY 8");
        addOrder("DIRECTION 0");
        addOrder("SHIFT 10");
        addOrder("CLS");
    }

    protected void setPageSize(BTruthfulnessDict dict) {
        // Sizes are truncated to whole millimetres: width 40.9 and height 30 give "SIZE 40 mm,30
        // mm".
        sb.append("SIZE ").append((int)dict.width).append(" mm,").append((int)dict.height).append(" mm");
        addOrder(sb.toString());

        // Starts from an empty sb because addOrder cleared it above.
        sb.append("GAP ").append((int)dict.space).append(" mm,0 mm");
        addOrder(sb.toString());
    }

    private void addPrintData(int rowIndex, BPrintData printData) {
        for(BData data : printData.data) {
            int contentX = (int) data.x;

            // Types 0 to 4 are handled; any other type adds nothing.
            switch (data.type) {
                case 0:
                    // 字段文本
                    String title = data.title;
                    String text = "";
                    if (data.isPrintTitle) {
                        text = title + ":" + getData(rowIndex, data.field);
                    } else {
                        text = getData(rowIndex, data.field);
                    }
                    addText(contentX, (int) data.y, data.font, text);
                    break;
                case 1:
                    // 条码
                    String barData = getData(rowIndex, "barCode");
                    if (data.printType == 1) {
                        // Bitmap barcodes leave 38 for the caption below: with height 100 the
                        // image is 62 tall, which addBitmap rounds down to 56, and the caption
                        // starts at y + 64.
                        int targetHeight = (int) (data.height - 38);
                        Bitmap bitmap = QRCodeUtil.createQRCode(barData, (int)data.width, targetHeight,
                                CodeFormatUtils.getCodeFormat(data.codeType));
                        // If no bitmap is produced, neither the image nor the caption is added.
                        if (bitmap != null) {
                            addBitmap(contentX, (int)data.y, (int) data.width, targetHeight,
                                    ImageTools.bitmaptoString(bitmap));
                            addText(contentX, (int)(data.y + targetHeight + 2), 0, barData);
                        }
                    } else {
                        // Other print types use the barcode text command instead of an image.
                        addBarcode(contentX, (int)data.y, data.codeType, (int)data.height, barData);
                    }
                    break;
                case 2:
                    // 图片
                    addBitmap(contentX, (int)data.y, (int) data.width, (int) data.height, data.image);
                    break;
                case 4:
                    // 日期
                    String label = "当前日期";
                    // An empty title falls back to the fixed default label.
                    if (!TextUtils.isEmpty(data.title)) {
                        label = data.title;
                    }
                    String date = getPrintDate();
                    if (data.isPrintTitle) {
                        date = label + ":" + date;
                    }
                    addText(contentX, (int) data.y, data.font, date);
                    break;
                case 3:
                    // 备注
                    addText(contentX, (int) data.y, data.font, data.remark);
                    break;
            }
        }
    }

    private void addBitmap(int x, int y, int width, int height, String image) {
        // Both sizes are rounded down to multiples of 8, so 203 becomes 200 and width/8 gives 25;
        // an empty image or a size under 8 adds nothing.
        width = width/8*8;
        height = height/8*8;
        if (TextUtils.isEmpty(image) || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = ImageTools.stringToBitmap(image);
        bitmap = GpUtils.resizeImage(bitmap, width, height);
        sb.append("BITMAP ");
        sb.append(x);
        sb.append(",");
        sb.append(y);
        sb.append(",");
        sb.append(width/8).append(",");
        sb.append(height).append(",");
        sb.append("0,");

        // The header goes without the two-byte chunk, so the pixel chunk added next follows it
        // directly.
        addOrderWithoutLine(sb.toString());

        ArrayList<Byte> list = new ArrayList<>();
        // Pixel bytes form a separate chunk after the header, and no two-byte chunk is added after
        // them here.
        byte[] bitmapBytes = GpUtils.bitmapToPix(bitmap, (byte)(0x01));
        GpUtils.addBitImage(bitmapBytes, list);
        printContent.add(list);
    }

    private void addBarcode(int x, int y, String type, int height, String data) {
        //BARCODE(X,Y,\"<code_type>\",<height>,<human_readable>,<rotation>,<narrow>,<wide>,\"<content>\")
        sb.append("BARCODE ");
        sb.append(x);
        sb.append(",");
        sb.append(y);
        sb.append(",");
        sb.append("\"").append(type).append("\",");  //条码类型
        // With height 100 the bars are drawn 62 tall.
        sb.append(height-38).append(",");  //条码高度 需要减去human
        sb.append("1,");  //是否要展示下面的human，0:不展示，1:展示
        sb.append("0,");  //标签旋转角度,0,90,180,270
        sb.append("2,");  //条码的窄条宽度（单位是点）
        sb.append("2,");  //条码的宽条宽度（单位是点）
        sb.append("\"").append(data).append("\"");  //条码内容
        addOrder(sb.toString());
    }

    private void addOrderWithoutLine(String text) {
        try {
            List<Byte> bytes = new ArrayList<>();
            // An encoding failure is printed and skipped, so no chunk is added for that command.
            byte[] b = text.getBytes("GBK");
            for (byte b1 : b) {
                bytes .add(b1);
            }
            sb.delete(0 , sb.length());
            printContent.add(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void addLine() {
        List<Byte> bytes = new ArrayList<>();
        bytes.add((byte) 0x0d);
        bytes.add((byte) 0x0a);
        printContent.add(bytes);
    }

    protected void addOrder(String text) {
        try {
            List<Byte> bytes = new ArrayList<>();
            byte[] b = text.getBytes("GBK");
            for (byte b1 : b) {
                bytes .add(b1);
            }
            // Clears sb even when the text came from elsewhere, such as the fixed setup strings.
            sb.delete(0 , sb.length());
            printContent.add(bytes);
            addLine();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * text
     x,y, "font",rotation,x-multiplication,y-multiplication,"content"
     x,y:标签贴纸内识别直角坐标值，通常是英寸外缘以缘英寸
     font:字型种类
     rotation:标签旋转角度,0,90,180,270
     x-multiplication,y-multiplicatio:字号的放大倍率
     content:打印内容
     Font Size
     字型种类及字符块排列方式：
     Ex:
     0
     7x8 Dot Matrix
     1 12x20 Dot Matrix
     2 16x24 Dot Matrix
     3 24x32 Dot Matrix
     4 32x48 Dot Matrix
     5 14x19 Dot Matrix
     Monotype Prop. Dot Matrix
     6 31x26 Dot Matrix Optical Character Reader Font A
     7 20x46 Dot Matrix Optical Character Reader Font B
     8 49x62 Dot Matrix OCR Number Only
     55 24x24 Dot Matrix
     TEXT 500, 20, "TSS24.BF2", 0, 1, 2, "C22X"
     */
    private void addText(int x, int y, int font, String str) {
        sb.append("TEXT ");
        sb.append(x);
        sb.append(",");
        sb.append(y);
        sb.append(",");
        sb.append("\"");
        sb.append("TSS24.BF2");//字体类型
        sb.append("\"");
        sb.append(",");
        sb.append("0");  //标签旋转角度,0,90,180,270
        sb.append(",");
        // The font value only selects the scale factors, and the face stays TSS24.BF2: 1 doubles
        // x, 2 doubles y, 3 doubles both, and anything else gives 1,1. For example, font 3 at
        // (10,20) with "A" gives TEXT 10,20,"TSS24.BF2",0,2,2,"A".
        switch (font) {
            case 1:
                sb.append("2").append(",");
                sb.append("1").append(",");
                break;
            case 2:
                sb.append("1").append(",");
                sb.append("2").append(",");
                break;
            case 3:
                sb.append("2").append(",");
                sb.append("2").append(",");
                break;
            default:
                sb.append("1").append(",");
                sb.append("1").append(",");
                break;
        }
        sb.append("\"").append(str).append("\"");
        addOrder(sb.toString());
    }

    @Override
    public void setPrintData(List<BPrintData> printData) {
        // Public override that only stores the templates through the base class.
        super.setPrintData(printData);
    }
}
