/*
 * Builds one JSON print job from the inherited printData entries and stores it as the only byte
 * list in printContent. getPrintData picks a model with or without images, takes page size from
 * the first entry, and adds per-copy values for each entry whose "num" is positive. Titles,
 * remarks and images that are the same on every label go into shared lists, mostly only for the
 * first printed entry. createPrintData runs that build, serializes the model with Gson and encodes
 * it as GBK bytes.
 */
package com.quanoro.mobile.print.printer.order.barcode;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quanoro.mobile.print.barcode.bean.BData;
import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.barcode.bean.ymmodel.YMBarPrintImageModel;
import com.quanoro.mobile.print.barcode.bean.ymmodel.YMBarPrintModel;
import com.quanoro.mobile.print.barcode.bean.ymmodel.YMBarPrintNoImageModel;
import com.quanoro.mobile.print.barcode.bean.ymmodel.YMBarcodeModel;
import com.quanoro.mobile.print.barcode.bean.ymmodel.YMDataModel;
import com.quanoro.mobile.print.barcode.bean.ymmodel.YMImgModel;
import com.quanoro.mobile.print.barcode.bean.ymmodel.YMVarDataModel;
import com.quanoro.mobile.print.printer.util.CodeFormatUtils;
import com.quanoro.mobile.print.scan.QRCodeUtil;
import com.quanoro.mobile.print.utils.ByteUtils;
import com.quanoro.mobile.print.utils.DataFormatUtil;
import com.quanoro.mobile.print.utils.ImageTools;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class YMBarPrintOrder extends BarPrintOrder {

    /**
     * Filled by getPrintData and then read by createPrintData, here and in subclasses, so
     * getPrintData must run first.
     */
    protected YMBarPrintModel ymPrintData;

    /**
     * 功能:生成打印模型(有图或无图)
     */
    protected void getPrintData() {
        try {
            // addImageData casts this model to YMBarPrintImageModel. hasImage tests for the same
            // element kinds that reach addImageData (type 2, or type 1 with printType 1), so the
            // image model exists whenever it is needed.
            ymPrintData = hasImage() ? new YMBarPrintImageModel() : new YMBarPrintNoImageModel();
            BPrintData bPrintData;
            YMVarDataModel varDataModel;
            boolean isFirst = true;
            boolean isInitPrintTruthful = false;
            for (int i = 0; i < printData.size(); i++) {
                bPrintData = printData.get(i);
                if (!isInitPrintTruthful) {
                    // Page geometry comes from the first entry only, even when that entry is later
                    // skipped for a zero count; sizes are scaled by 8, so a width of 50 becomes
                    // 400.
                    ymPrintData.width = bPrintData.truthfulnessDict.width * 8;
                    ymPrintData.high = bPrintData.truthfulnessDict.height * 8;
                    // The gap is rounded up, so a space of 2.3 becomes 3.
                    ymPrintData.paperinterval = (int) Math.ceil(bPrintData.truthfulnessDict.space);
                    isInitPrintTruthful = true;
                }
                // Entries with a zero or negative count add nothing and leave isFirst unchanged,
                // so the next entry that does print still emits the shared content.
                int num = (int) DataFormatUtil.parseDouble(getData(i, "num"));
                if (num <= 0) {
                    continue;
                }
                varDataModel = new YMVarDataModel();
                varDataModel.num = num;
                addPrintData(i, bPrintData, varDataModel, isFirst);
                ymPrintData.varData.add(varDataModel);
                isFirst = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addImageData(int index, int x, int y, float width, float height, String image) {
        // Images are added to the shared img list only when index is 0 (callers pass 0 for the first
        // printed entry), so they appear once.
        if (index == 0) {
            YMImgModel imgModel = new YMImgModel();
            imgModel.x = x;
            imgModel.y = y;
            imgModel.w = width;
            imgModel.h = height;
            imgModel.type = 0;
            // Carriage returns and line feeds are removed from the encoded image text before it is
            // stored.
            imgModel.v = image.replaceAll("\\n", "").replaceAll("\\r", "");
            ((YMBarPrintImageModel) ymPrintData).img.add(imgModel);
        }
    }

    private void addRemarks(int font, float x, float y, String remark) {
        int fontSize = getFontSize(font);
        YMDataModel dataModel = new YMDataModel();
        // Size is sent as a pixel string, e.g. font 2 gives "24px".
        dataModel.font_size = fontSize + "px";
        dataModel.x = x;
        dataModel.y = y;
        dataModel.v = remark;
        ymPrintData.content.add(dataModel);
    }


    private void addPrintData(int index, BPrintData bPrintData, YMVarDataModel varDataModel, boolean isFirst) throws UnsupportedEncodingException {
        YMDataModel dataModel;
        for (BData bData : bPrintData.data) {
            String value;
            String title;
            int fontSize;
            switch (bData.type) {
                case 0:
                    // Type 0 is a labelled field: the title with a colon, or empty when the title
                    // is not printed.
                    title = bData.isPrintTitle ? bData.title + ":" : "";
                    fontSize = getFontSize(bData.font);
                    // 判断标题是否生成
                    if (isFirst) {
                        dataModel = new YMDataModel();
                        dataModel.font_size = fontSize + "px";
                        dataModel.x = bData.x;
                        dataModel.y = bData.y;
                        dataModel.v = title;
                        ymPrintData.content.add(dataModel);
                    }
                    dataModel = new YMDataModel();
                    dataModel.font_size = fontSize + "px";
                    // The value starts after the title: ByteUtils.getDataSize of the title times
                    // the per-character width. For example, a size of 3 at font 3 shifts it by 3 ×
                    // 24 = 72.
                    dataModel.x = bData.x + ByteUtils.getDataSize(title, 1, 2.0) * getPerWidth(bData.font);
                    dataModel.y = bData.y;
                    // Looked up for this entry and put in varData, so it is repeated for each of
                    // the entry's copies.
                    dataModel.v = getData(index, bData.field);
                    varDataModel.content.add(dataModel);
                    break;
                case 1:
                    value = getData(index, "barCode");
                    if (bData.printType == 0) {
                        YMBarcodeModel barcodeModel = new YMBarcodeModel();
                        barcodeModel.x = bData.x;
                        barcodeModel.y = bData.y;
                        // EAN13 uses module width 2 and other codes use 1; "128" is renamed
                        // "CODE128", and other code types pass through unchanged.
                        barcodeModel.w = "EAN13".equalsIgnoreCase(bData.codeType) ? 2 : 1;
                        // The element height is reduced by 38, so 100 becomes 62. The image branch
                        // below uses the same reduction.
                        barcodeModel.h = bData.height - 38;
                        barcodeModel.code = TextUtils.equals(bData.codeType, "128") ?
                                "CODE128" : bData.codeType;
                        barcodeModel.v = value;
                        varDataModel.barcode.add(barcodeModel);
                    } else {
                        // Other print types render the code as a bitmap through QRCodeUtil, using
                        // the format that CodeFormatUtils derives from codeType.
                        int height = (int) (bData.height - 38);
                        Bitmap bitmap = QRCodeUtil.createQRCode(value,
                                (int) bData.width,
                                height, CodeFormatUtils.getCodeFormat(bData.codeType));
                        if (bitmap != null) {
                            // Passing 0 for the first printed entry forces the image to be added;
                            // later entries pass index 1 or more, which addImageData ignores.
                            addImageData(isFirst ? 0 : index, (int) bData.x, (int) bData.y,
                                    bData.width,
                                    height, ImageTools.bitmaptoString(bitmap));
                            // The code's text is placed 2 below the image, e.g. at y 10 with
                            // height 62 it lands at 74. This call has no first-entry guard, so
                            // each printed entry adds one line.
                            addRemarks(0, bData.x, bData.y + height + 2, value);
                        }
                    }
                    break;
                case 2:
                    addImageData(isFirst ? 0 : index, (int) bData.x, (int) bData.y, bData.width, bData.height, bData.image);
                    break;
                case 3:
                    // 判断备注是否生成
                    if (isFirst) {
                        addRemarks(bData.font, bData.x, bData.y, bData.remark);
                    }
                    break;
                case 4:
                    fontSize = getFontSize(bData.font);
                    // 判断标题是否生成
                    title = TextUtils.isEmpty(bData.title) ? "当前日期" : bData.title;
                    if (isFirst) {
                        dataModel = new YMDataModel();
                        dataModel.font_size = fontSize + "px";
                        dataModel.x = bData.x;
                        dataModel.y = bData.y;
                        dataModel.v = bData.isPrintTitle ? title + ":" : "";
                        ymPrintData.content.add(dataModel);
                    }
                    dataModel = new YMDataModel();
                    dataModel.font_size = fontSize + "px";
                    // The offset counts the title only when it is printed; otherwise the date
                    // starts at x.
                    dataModel.x = bData.x + ByteUtils.getDataSize(bData.isPrintTitle ? title : "", 1, 2.0) * getPerWidth(bData.font);
                    dataModel.y = bData.y;
                    dataModel.v = getPrintDate();
                    varDataModel.content.add(dataModel);
                    break;
            }
        }
    }

    /**
     * Font 2 maps to 24, font 3 to 48, and any other value to 12.
     */
    private int getFontSize(int font) {
        switch (font) {
            default:
                return 12;
            case 2:
                return 24;
            case 3:
                return 48;
        }
    }

    // 每个汉字的宽度
    private int getPerWidth(int font) {
        // Only font 3 gets 24 per character; font 2 uses 12 even though its size is 24.
        switch (font) {
            default:
                return 12;
            case 3:
                return 24;
        }
    }

    @Override
    protected List<List<Byte>> createPrintData() {
        getPrintData();
        List<Byte> elem = new ArrayList<>();
        Gson gson = new Gson();
        String jsonStr = gson.toJson(ymPrintData);
        try {
            // If GBK is unavailable, elem stays empty and an empty list is stored.
            byte[] result = jsonStr.getBytes("GBK");
            for (byte b : result)
                elem.add(b);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Clearing first stops repeated calls from piling up old jobs; the result is one list
        // holding the whole JSON.
        printContent.clear();
        printContent.add(elem);
        return printContent;
    }

    // 是否有图
    private boolean hasImage() {
        BPrintData printData;
        for (int i = 0; i < this.printData.size(); i++) {
            printData = this.printData.get(i);
            for (BData data : printData.data) {
                // These are the same conditions under which addPrintData calls addImageData.
                if (data.type == 2 ||
                        (data.type == 1 && data.printType == 1))
                    return true;
            }
        }
        return false;
    }
}
