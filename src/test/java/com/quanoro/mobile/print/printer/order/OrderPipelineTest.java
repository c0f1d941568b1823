package com.quanoro.mobile.print.printer.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.TestUtils;
import com.quanoro.mobile.print.barcode.bean.BData;
import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.bean.Headers;
import com.quanoro.mobile.print.bill.bean.OrderPrintData;
import com.quanoro.mobile.print.bill.ui.bean.MPPrintModel;
import com.quanoro.mobile.print.bill.ui.bean.ModelItem;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.printer.order.barcode.BarOrderCreator;
import com.quanoro.mobile.print.printer.order.barcode.BarPrintOrder;
import com.quanoro.mobile.print.printer.order.barcode.FXXBarPrintOrder;
import com.quanoro.mobile.print.printer.order.barcode.JBBarPrintOrder;
import com.quanoro.mobile.print.printer.order.barcode.YMBarPrintOrder;
import com.quanoro.mobile.print.printer.order.bill.BillOrderCreator;
import com.quanoro.mobile.print.provider.BillDataCallback;
import com.quanoro.mobile.print.provider.defaults.SumUtils;
import com.quanoro.mobile.print.utils.BluetoothPrintCharacter;
import com.quanoro.mobile.print.utils.ImageTools;
import com.quanoro.mobile.print.utils.MPModelUtils;
import com.quanoro.mobile.print.utils.PrintAlgorithm;
import com.quanoro.mobile.print.utils.PrintConfig;
import com.quanoro.mobile.print.utils.PrinterFactory;

import me.box.plugin.printing.example.FlutterHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Byte streams as the print paths build them: bills through BillOrderCreator, labels through
 * BarOrderCreator.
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

    /**
     * The sample bill of TestUtils with an image line below the body, summed as MPPrintUtil does and
     * turned into bytes by a BillOrderCreator built and fed as PrintPresenter builds and feeds it.
     */
    private static String bill(int printerType, int printType, int width) {
        // the sums ask Dart for the sku sets through the plugin
        new FlutterHost();
        MPPrintManager.getPrintManager().buildBillProvider();
        MPPrintModel[] model = new MPPrintModel[1];
        TestUtils.getTestPreviewModel(new BillDataCallback() {
            @Override
            public void onFinish(MPPrintModel printModel) {
                model[0] = printModel;
            }
        });
        PrintModelData modelData = MPModelUtils.parsePrintModelData(model[0]);
        modelData.PrintType = printType;
        modelData.Widths = width;
        ModelItem image = new ModelItem();
        image.LineType = 4;
        image.Align = 1;
        image.Fields = halfBlackImage();
        modelData.ItemList.add(image);
        PrintConfig config = MPModelUtils.getPrintConfig(modelData, 1);
        PrintData printData = TestUtils.getTestPrintData();
        OrderPrintData[] summed = new OrderPrintData[1];
        SumUtils.sumPrintData(modelData, printData, config.printAllSku, data -> summed[0] = data);
        shadowOf(Looper.getMainLooper()).idle();
        PrintAlgorithm.resetPrintBodyWeight(summed[0].bodys, printData.bodyData, config.width, summed[0].bodys.useGrid);

        BillOrderCreator creator = new BillOrderCreator(RuntimeEnvironment.getApplication(), printerType);
        creator.setPrintOrder(PrinterFactory.getBillPrintOrder(printerType, config.type));
        creator.setPrintConfig(config);
        creator.setPrintData(summed[0]);
        return bytes(creator.createPrintData());
    }

    @Test
    public void thermalBill() {
        String out = bill(PrinterFactory.TYPE_PRINTER_JB, PrinterFactory.TYPE_PRINT_THERMAL, PrinterFactory.WIDTH_MM58);

        assertTrue(out.startsWith("\u001b@"));
        assertTrue(out.contains(gbk("打印模板测试")));
        // the grid's caption row and last body row
        assertTrue(out.contains(gbk("│行号│")));
        assertTrue(out.contains(gbk("│10  │商品9 │18  │2 │15  │")));
        // GS v 0: 2 bytes a row, 8 rows, then each row is 8 black dots and 8 white ones
        StringBuilder raster = new StringBuilder("\u001dv0\u0000\u0002\u0000\u0008\u0000");
        for (int y = 0; y < 8; y++) {
            raster.append("\u00ff\u0000");
        }
        assertTrue(out.contains(raster));
        // the print time line (OrderPrintData.printTime)
        assertTrue(Pattern.compile(Pattern.quote(gbk("打印时间:")) + "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d").matcher(out).find());
        // end line, ESC d 2, GS V 0
        assertTrue(out.endsWith("\u001bd\u0002\u001dV\u0000"));
    }

    @Test
    public void impactBill() {
        String out = bill(PrinterFactory.TYPE_PRINTER_YM, PrinterFactory.TYPE_PRINT_IMPACT, PrinterFactory.WIDTH_MM110);

        assertTrue(out.contains(gbk("打印模板测试")));
        assertTrue(out.contains(gbk("商品9")));
        // the 16 x 8 image padded to one 24-dot band, 48 columns wide, centred on the 740-dot page:
        // ESC 3 24, ESC * 39 with 740 columns of 3 bytes
        int band = out.indexOf("\u001b3\u0018\u001b*\u0027\u00e4\u0002");
        assertTrue(band >= 0);
        int first = band + 8 + (740 - 48) / 2 * 3;
        assertEquals("\u0000\u0000\u0000", out.substring(first - 3, first));
        assertEquals("\u00ff\u00ff\u00ff", out.substring(first, first + 3));
        assertEquals("\u0000\u0000\u0000", out.substring(first + 24 * 3, first + 25 * 3));
        // form feed and no cut
        assertTrue(out.endsWith("\f"));
    }

    private static Headers gridHeader(boolean linkBody, String field, String caption, String data) {
        Column column = new Column(field);
        column.caption = caption;
        column.data = data;
        Headers headers = new Headers();
        headers.headerList = new ArrayList<>();
        headers.headerList.add(column);
        headers.useGrid = true;
        headers.linkBody = linkBody;
        return headers;
    }

    @Test
    public void gridHeaderLinkedToGridBodyIsOneTable() {
        MPPrintManager.getPrintManager().buildBillProvider();
        OrderPrintData bill = new OrderPrintData();
        bill.title = "销售单";
        // an unlinked grid block, then one linked to the grid body
        bill.headerList = new ArrayList<>();
        bill.headerList.add(gridHeader(false, "no", "单号", "001"));
        bill.headerList.add(gridHeader(true, "customer", "客户", "张三"));
        bill.footerList = new ArrayList<>();
        bill.bodys = new Bodys();
        bill.bodys.useGrid = true;
        bill.bodys.columns = new ArrayList<>();
        Column name = new Column("goodsname");
        name.caption = "品名";
        bill.bodys.columns.add(name);
        Column num = new Column("num");
        num.caption = "数量";
        bill.bodys.columns.add(num);
        HashMap<String, String> row = new HashMap<>();
        row.put("goodsname", "商品1");
        row.put("num", "2");
        bill.bodyList = new ArrayList<>();
        bill.bodyList.add(row);

        BillOrderCreator creator = new BillOrderCreator(RuntimeEnvironment.getApplication(), PrinterFactory.TYPE_PRINTER_JB);
        PrintConfig config = new PrintConfig();
        creator.setPrintOrder(PrinterFactory.getBillPrintOrder(PrinterFactory.TYPE_PRINTER_JB, config.type));
        creator.setPrintConfig(config);
        creator.setPrintData(bill);
        String out = bytes(creator.createPrintData());

        // one top line, header blocks and body title joined by middle lines, one closing line under the row
        assertEquals(1, count(out, gbk(BluetoothPrintCharacter.START_LEFT_SYMBOL)));
        assertEquals(3, count(out, gbk(BluetoothPrintCharacter.MIDDLE_LEFT_SYMBOL)));
        assertEquals(1, count(out, gbk(BluetoothPrintCharacter.END_LEFT_SYMBOL)));
        assertTrue(out.indexOf(gbk(BluetoothPrintCharacter.END_LEFT_SYMBOL)) > out.indexOf(gbk("商品1")));
    }

    private static int count(String text, String part) {
        int count = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            count++;
        }
        return count;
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
        assertTrue(out.contains("DIRECTION 0\r\nSET HEAD ON\r\nSET PRINTKEY OFF\r\nSET KEY1 ON\r\nSET KEY2 ON\r\nSHIFT 0\r\nCLS\r\n"));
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

        assertTrue(out.startsWith("! 0 200 200 236 2\n"));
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
