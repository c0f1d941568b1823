/*
 * Builds a list of printer command byte chunks for barcode labels, one page for each entry in
 * printData whose quantity is positive. createPrintData drives each page in a fixed order: a
 * header with page height and copy count, setup from init, the elements from addPrintData, page
 * size, then FORM, SETFF and PRINT. Every element builder writes its command text into the shared
 * buffer sb and hands it to addOrder or addOrderWithoutLine. These encode the text as GBK, add it
 * as one chunk to printContent and empty sb, so a builder must emit its text before another one
 * starts appending. Each element's x is shifted right by an amount derived from the label width.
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

public class DSDP130LWBarPrintOrder extends BarPrintOrder {
    /**
     * Scratch buffer shared by all builders. addOrder and addOrderWithoutLine empty it after each
     * emit, so it is empty between commands.
     */
    private final StringBuffer sb = new StringBuffer();

    /**
     * Emits three commands, each followed by CRLF: a BARCODE-TEXT setting, the BARCODE line and
     * BARCODE-TEXT OFF. The bar height is 38 less than the element height, so 100 gives 62.
     */
    private void addBarcode(int x, int y, String type, int height, String code) {
        addOrder("BARCODE-TEXT " + 55 + " 0 " + 5);
        sb.append("BARCODE ");
        sb.append(type).append(" ");
        sb.append("1 ");
        sb.append("1 ");
        sb.append(height - 38).append(" ");
        sb.append(x);
        sb.append(" ");
        sb.append(y);
        sb.append(" ");
        sb.append(code);
        addOrder(sb.toString());
        addOrder("BARCODE-TEXT OFF");
    }

    /**
     * Rounds width and height down to multiples of 8 and sends a CG header with no CRLF, followed
     * directly by the raster bytes as a separate chunk. Width 100 and height 62 become 96 and 56,
     * so the header carries 12 bytes per row and 56 rows. Nothing is emitted when content is empty
     * or a rounded size is 0, as with any width under 8.
     */
    private void addBitmap(int x, int y, int width, int height, String content) {
        width = (width / 8) * 8;
        height = (height / 8) * 8;
        if (!TextUtils.isEmpty(content) && width > 0 && height > 0) {
            // content is an image encoded as a string by ImageTools. It is decoded and scaled to
            // the rounded size so the pixel data matches the header.
            Bitmap bitmap = ImageTools.stringToBitmap(content);
            bitmap = GpUtils.resizeImage(bitmap, width, height);
            sb.append("CG ");
            sb.append(width / 8).append(" ");
            sb.append(height).append(" ");
            sb.append(x);
            sb.append(" ");
            sb.append(y);
            sb.append(" ");
            // No CRLF here, because the raster chunk added next must follow the header bytes
            // directly.
            addOrderWithoutLine(sb.toString());
            ArrayList<Byte> content2 = new ArrayList<>();
            byte[] datas = GpUtils.bitmapToPix(bitmap, (byte) 0);
            GpUtils.addBitImage(datas, content2);
            printContent.add(content2);
        }
    }

    /**
     * Adds a CR LF pair as its own chunk. addOrder calls this to end each command line.
     */
    private void addLine() {
        List<Byte> l=new ArrayList<>();
        l.add((byte)0x0D);
        l.add((byte)0x0A);
        printContent.add(l);
    }

    /**
     * Encodes the same way as addOrder but adds no CRLF, for headers that run straight into binary
     * data.
     */
    private void addOrderWithoutLine(String s) {
        try {
            List<Byte> l=new ArrayList<>();
            byte[] b=s.getBytes("GBK");
            for(byte item:b){
                l.add(item);
            }
            sb.delete(0, sb.length());
            printContent.add(l);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the label's elements in order and dispatches on type: 0 is a field value, 1 a barcode
     * or code image from the barCode field, 2 a stored image, 3 remark text and 4 the print date.
     * Other types are ignored. index selects the record read by getData.
     */
    private void addPrintData(int index, BPrintData bPrintData) {
        List<BData> bData = bPrintData.data;
        for (BData data : bData) {
            // Shifts each x right by (72 - label width) / 2 * 8, so a label 50 wide adds 88 to
            // every element.
            int x = (int) (data.x + (72 - bPrintData.truthfulnessDict.width) / 2 * 8);
            switch (data.type) {
                case 0:
                    addText(x, (int) data.y, data.font, data.isPrintTitle ? data.title + ":" + getData(index, data.field) : getData(index, data.field));
                    break;
                case 1:
                    String barCode = getData(index, "barCode");
                    // printType 1 draws the code as an image 38 shorter than the element, with the
                    // value printed as text 2 below it. For height 100 the image is 62 tall (56
                    // after rounding in addBitmap) and the caption goes at y + 64.
                    if (data.printType == 1) {
                        int height = (int) (data.height - 38);
                        Bitmap qrCodeBitmap = QRCodeUtil.createQRCode(barCode, (int) data.width, height,
                                CodeFormatUtils.getCodeFormat(data.codeType));
                        // If QRCodeUtil returns null, neither the image nor the caption is
                        // emitted.
                        if (qrCodeBitmap != null) {
                            String img = ImageTools.bitmaptoString(qrCodeBitmap);
                            addBitmap(x, (int) data.y, (int) data.width, height, img);
                            addText(x, (int) (data.y + height + 2), 0, barCode);
                        }
                    } else {
                        addBarcode(x, (int) data.y, data.codeType, (int) data.height, barCode);
                    }
                    break;
                case 2:
                    addBitmap(x, (int) data.y, (int) data.width, (int) data.height, data.image);
                    break;
                case 3:
                    addText(x, (int) data.y, data.font, data.remark);
                    break;
                case 4:
                    // An empty title falls back to the fixed date label.
                    String title = TextUtils.isEmpty(data.title) ? "当前日期" : data.title;
                    addText(x, (int) data.y, data.font, data.isPrintTitle ? title + ":" + getPrintDate() : getPrintDate());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Emits a SCALE-TEXT line with the VERA.TTF font. Font 1 raises the first scale value to 20,
     * font 2 the second and font 3 both. Any other value uses 10 10, like font 0.
     */
    private void addText(int x, int y, int font, String content) {
        sb.append("SCALE-TEXT ");
        sb.append("VERA.TTF ");
        switch (font){
            case 0:
                sb.append("10 ");
                sb.append("10 ");
                break;
            case 1:
                sb.append("20 ");
                sb.append("10 ");
                break;
            case 2:
                sb.append("10 ");
                sb.append("20 ");
                break;
            case 3:
                sb.append("20 ");
                sb.append("20 ");
                break;
            default:
                sb.append("10 ");
                sb.append("10 ");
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
     * Encodes s as GBK so Chinese text keeps its bytes, then adds it as one chunk followed by a
     * CRLF chunk and clears sb. If GBK is unsupported, the stack trace is printed and neither
     * chunk is added.
     */
    protected void addOrder(String s) {
        try {
            List<Byte> l=new ArrayList<>();
            byte[] b=s.getBytes("GBK");
            for (byte item:b){
                l.add(item);
            }
            sb.delete(0, sb.length());
            printContent.add(l);
            addLine();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<List<Byte>> createPrintData() {
        // Each entry in printData is one label layout, and its index also selects the record that
        // getData reads.
        for (int i = 0; i < printData.size(); i++) {
            BPrintData bPrintData = printData.get(i);
            // The label height is multiplied by 8 for the header, so 40 becomes 320.
            int height = (int) (bPrintData.truthfulnessDict.height * 8);
            // The num field is parsed and truncated, so 2.9 gives 2. A label with num 0 or less
            // emits no commands at all.
            double d = DataFormatUtil.parseDouble(getData(i, "num"));
            int num=(int)d;
            if (num > 0) {
                // The header comes first; PRINT comes last, after page size, FORM and SETFF with
                // the raw height and gap.
                addOrder("! 0 200 200 "+height+" "+num);
                init(bPrintData.truthfulnessDict);
                addPrintData(i, bPrintData);
                setPageSize(bPrintData.truthfulnessDict);
                addOrder("FORM");
                addOrder("SETFF " + bPrintData.truthfulnessDict.height + " " + bPrintData.truthfulnessDict.space);
                addOrder("PRINT");
            }
        }
        return printContent;
    }

    /**
     * Setup sent after every page header, ending with CLS. The argument is not read.
     */
    protected void init(BTruthfulnessDict bTruthfulnessDict) {
        addOrder("REFERENCE 8,8");
        addOrder("SPEED 4");
        addOrder("DENSITY 8");
        addOrder("DIRECTION 0");
        addOrder("SET HEAD ON");
        addOrder("SET PRINTKEY OFF");
        addOrder("SET KEY1 ON");
        addOrder("SET KEY2 ON");
        addOrderWithoutLine("SHIFT 0");
        // SHIFT 0 goes out with no separator. This single CRLF ends it.
        addLine();
        addOrder("CLS");
    }

    /**
     * Emits PW and PH with width and height truncated to int. The first addOrder empties sb, so PH
     * starts a fresh command.
     */
    protected void setPageSize(BTruthfulnessDict bTruthfulnessDict) {
        sb.append("PW ");
        sb.append((int) bTruthfulnessDict.width);
        addOrder(sb.toString());
        sb.append("PH ");
        sb.append((int) bTruthfulnessDict.height);
        addOrder(sb.toString());
    }

    @Override
    public void setPrintData(List<BPrintData> printData) {
        super.setPrintData(printData);
}
}
