package com.quanoro.mobile.print.printer.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanoro.mobile.print.barcode.bean.BData;
import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.printer.order.barcode.BarOrderCreator;
import com.quanoro.mobile.print.printer.order.barcode.BarPrintOrder;
import com.quanoro.mobile.print.printer.order.barcode.FXXBarPrintOrder;
import com.quanoro.mobile.print.printer.order.barcode.JBBarPrintOrder;
import com.quanoro.mobile.print.printer.order.barcode.YMBarPrintOrder;
import com.quanoro.mobile.print.printer.order.bill.BillOrderCreatorFactory;
import com.quanoro.mobile.print.printer.order.bill.thermal.ThermalJBOrder;
import com.quanoro.mobile.print.utils.GpUtils;
import com.quanoro.mobile.print.utils.ImageTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Byte streams as the print paths build them. BillOrderCreator and PrinterFactory do not compile
 * yet (they wait for MPPrintManager, the service package and the printer classes), so the bill
 * jobs drive the orders in createPrintData's sequence; labels go through BarOrderCreator.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPipelineTest {

    private static final Charset GBK = Charset.forName("GBK");

    /** All chunks as one string, one char per byte, so GBK byte runs can be searched. */
    private static String bytes(List<? extends List<Byte>> chunks) {
        StringBuilder sb = new StringBuilder();
        for (List<Byte> chunk : chunks) {
            for (Byte b : chunk) {
                sb.append((char) (b & 0xFF));
            }
        }
        return sb.toString();
    }

    private static String gbk(String text) {
        return new String(text.getBytes(GBK), StandardCharsets.ISO_8859_1);
    }

    /** 16 x 8 image, left half black, right half white, as the templates carry it (Base64 PNG). */
    private static String halfBlackImage() {
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 16; x++) {
                bitmap.setPixel(x, y, x < 8 ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return ImageTools.bitmaptoString(bitmap);
    }

    @Test
    public void thermalBill() {
        ThermalJBOrder order = new ThermalJBOrder();
        order.setWidth(32);
        BillOrderCreatorFactory factory = new BillOrderCreatorFactory(order.getWidth(), order.getCharacterMultiple());
        List<List<Byte>> content = new ArrayList<>();
        content.add(order.initialize());
        content.add(order.setTextStyle(false, true));
        content.add(order.printText(factory.addTitle("销售单", 2)));
        content.add(order.setTextStyle(false, false));
        content.add(order.printText(factory.addLineText("商品1 2 6")));
        content.add(order.setAlign(1));
        content.addAll(order.printBitmap(ImageTools.stringToBitmap(halfBlackImage()), 1));
        content.addAll(order.printQRCode("No.销售单", 1));
        content.add(order.printEndLine());
        content.add(order.feed());
        content.add(order.cut());
        String out = bytes(content);

        assertTrue(out.startsWith("\u001b@"));
        assertTrue(out.contains(gbk("销售单")));
        assertTrue(out.contains(gbk("商品1 2 6")));
        // GS v 0: 2 bytes a row, 8 rows, then each row is 8 black dots and 8 white ones
        StringBuilder raster = new StringBuilder("\u001dv0\u0000\u0002\u0000\u0008\u0000");
        for (int y = 0; y < 8; y++) {
            raster.append("\u00ff\u0000");
        }
        assertTrue(out.contains(raster));
        // GS ( k store: 9 GBK bytes + 3
        assertTrue(out.contains("\u001d(k\u000c\u00001P0" + gbk("No.销售单")));
        assertTrue(out.endsWith("\u001bd\u0002\u001dV\u0000"));
    }

    @Test
    public void impactBillBands() {
        // ImpactOrder.printBitmap's steps for a 58mm impact width (page 350 dots, centred)
        Bitmap image = ImageTools.stringToBitmap(halfBlackImage());
        int bitHeight = (image.getHeight() + 23) / 24 * 24;
        int bitWidth = image.getWidth() * bitHeight / image.getHeight();
        Bitmap resized = GpUtils.resizeImage(GpUtils.toGrayscale(image), bitWidth, bitHeight);
        byte[] pix = GpUtils.bitmapToBWPix(resized, 350, 1);
        ArrayList<Byte> bands = new ArrayList<>();
        GpUtils.addImpactBitImage(pix, bands, bitHeight, 0);
        String out = bytes(Collections.singletonList(bands));

        assertEquals(48, bitWidth);
        // ESC 3 24, one band ESC * 39 with 350 columns of 3 bytes, LF
        assertEquals(3 + 5 + 350 * 3 + 1, out.length());
        assertTrue(out.startsWith("\u001b3\u0018\u001b*\u0027\u005e\u0001"));
        assertTrue(out.endsWith("\n"));
        // centred: columns 151..174 are black, 175.. white
        int first = 8 + (350 - 48) / 2 * 3;
        assertEquals("\u0000\u0000\u0000", out.substring(first - 3, first));
        assertEquals("\u00ff\u00ff\u00ff", out.substring(first, first + 3));
        assertEquals("\u0000\u0000\u0000", out.substring(first + 24 * 3, first + 25 * 3));
    }

    private static List<List<Byte>> label(BarPrintOrder order, List<BPrintData> labels) {
        return label(order, labels, "6901234567892");
    }

    private static List<List<Byte>> label(BarPrintOrder order, List<BPrintData> labels, String barCode) {
        HashMap<String, Object> row = new HashMap<>();
        row.put("goodsname", "商品1");
        row.put("barCode", barCode);
        row.put("num", 2);
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        rows.add(row);
        order.setDataList(rows);
        BarOrderCreator creator = new BarOrderCreator();
        creator.setPrintOrder(order);
        creator.setPrintData(labels);
        return creator.createPrintData();
    }

    private static List<BPrintData> oneLabel(String codeType) {
        BPrintData label = new BPrintData(40, 30);
        BData text = new BData();
        text.type = 0;
        text.field = "goodsname";
        text.title = "品名";
        text.x = 10;
        text.y = 10;
        label.data.add(text);
        BData code = new BData();
        code.type = 1;
        code.printType = 1;
        code.codeType = codeType;
        code.x = 10;
        code.y = 50;
        code.width = 200;
        code.height = 118;
        label.data.add(code);
        BData image = new BData();
        image.type = 2;
        image.image = halfBlackImage();
        image.x = 220;
        image.y = 10;
        image.width = 16;
        image.height = 8;
        label.data.add(image);
        List<BPrintData> labels = new ArrayList<>();
        labels.add(label);
        return labels;
    }

    @Test
    public void tsplLabel() {
        String out = bytes(label(new JBBarPrintOrder(), oneLabel("128")));

        assertTrue(out.startsWith("SIZE 40 mm,30 mm\r\nGAP 3 mm,0 mm\r\n"));
        assertTrue(out.contains("TEXT 10,10,\"TSS24.BF2\",0,1,1,\"" + gbk("品名:商品1") + "\"\r\n"));
        // the code as a 200 x 80 bitmap, its text 2 dots below
        assertTrue(out.contains("BITMAP 10,50,25,80,0,"));
        assertTrue(out.contains("TEXT 10,132,\"TSS24.BF2\",0,1,1,\"6901234567892\"\r\n"));
        // TSPL prints 0 bits: the black half is 0x00, the white half 0xFF
        StringBuilder image = new StringBuilder("BITMAP 220,10,2,8,0,");
        for (int y = 0; y < 8; y++) {
            image.append("\u0000\u00ff");
        }
        assertTrue(out.contains(image));
        assertTrue(out.endsWith("PRINT 1,2\r\n"));
    }

    @Test
    public void cpclLabelCgLineHoldsIntegers() {
        String out = bytes(label(new FXXBarPrintOrder(), oneLabel("128")));

        assertTrue(out.startsWith("! 0 200 200 210 2\n"));
        // offsetx = 576 - 38.5 / 25.4 * 200 = 272.85..., sent as 272
        Matcher cg = Pattern.compile("CG (\\S+) (\\S+) (\\S+) (\\S+) ").matcher(out);
        int count = 0;
        while (cg.find()) {
            for (int i = 1; i <= 4; i++) {
                assertTrue(cg.group(i), cg.group(i).matches("\\d+"));
            }
            count++;
        }
        assertEquals(2, count);
        // CPCL prints 1 bits: the black half is 0xFF
        StringBuilder image = new StringBuilder("CG 2 8 492 10 ");
        for (int y = 0; y < 8; y++) {
            image.append("\u00ff\u0000");
        }
        assertTrue(out.contains(image + "\n"));
        assertTrue(out.endsWith("FORM\nPRINT\n"));
    }

    @Test
    public void ymLabelIsJson() {
        List<List<Byte>> data = label(new YMBarPrintOrder(), oneLabel("128"));

        assertEquals(1, data.size());
        String json = new String(bytes(data).getBytes(StandardCharsets.ISO_8859_1), GBK);
        JsonObject model = new Gson().fromJson(json, JsonObject.class);
        assertEquals(320, model.get("width").getAsInt());
        assertEquals(240, model.get("high").getAsInt());
        assertEquals(2, model.getAsJsonArray("img").size());
        JsonObject entry = model.getAsJsonArray("varData").get(0).getAsJsonObject();
        assertEquals(2, entry.get("num").getAsInt());
        assertEquals("商品1", entry.getAsJsonArray("content").get(0).getAsJsonObject().get("v").getAsString());
    }

    @Test
    public void codeThatCannotBeDrawnIsLeftOut() {
        // EAN-13 cannot hold this text: no bitmap and no caption, the rest of the label stays
        String out = bytes(label(new JBBarPrintOrder(), oneLabel("EAN13"), "ABC-1"));

        assertFalse(out.contains("BITMAP 10,50"));
        assertFalse(out.contains("ABC-1"));
        assertTrue(out.contains("BITMAP 220,10,2,8,0,"));
        assertTrue(out.endsWith("PRINT 1,2\r\n"));
    }

    @Test
    public void emptyLabelListGivesNoBytes() {
        assertTrue(label(new JBBarPrintOrder(), new ArrayList<>()).isEmpty());
        assertTrue(label(new FXXBarPrintOrder(), new ArrayList<>()).isEmpty());
    }
}
