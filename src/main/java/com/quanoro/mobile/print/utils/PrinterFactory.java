/*
 * Maps integer printer-model and print-method codes to command builders and transport objects for
 * a mobile printing module. It also turns width and page-size codes into display labels and layout
 * sizes. getBarPrintOrder and getBillPrintOrder pick a BarPrintOrder or BillPrintOrder through
 * chained equality tests on the printer code. The two selector-list methods build the code and
 * label pairs offered for choice, so a code picked from a list feeds straight back into those
 * factories. getPrinter picks a transport by a separate type code and hands it the order creator;
 * every member is static and no mutable state is kept.
 */
package com.quanoro.mobile.print.utils;

import android.content.Context;

import com.quanoro.mobile.print.bean.PrinterSelectorBean;
import com.quanoro.mobile.print.printer.order.BaseOrderCreator;
import com.quanoro.mobile.print.printer.order.barcode.BarPrintOrder;
import com.quanoro.mobile.print.printer.order.barcode.DSDL206BarPrintOrder;
import com.quanoro.mobile.print.printer.order.barcode.DSDP130LWBarPrintOrder;
import com.quanoro.mobile.print.printer.order.barcode.FXXBarPrintOrder;
import com.quanoro.mobile.print.printer.order.barcode.JBBarPrintOrder;
import com.quanoro.mobile.print.printer.order.barcode.MHTBarPrintOrder;
import com.quanoro.mobile.print.printer.order.barcode.SPRTL51BarPrintOrder;
import com.quanoro.mobile.print.printer.order.barcode.WoosimBarPrintOrder;
import com.quanoro.mobile.print.printer.order.barcode.YBXBarPrintOrder;
import com.quanoro.mobile.print.printer.order.barcode.YMBarPrintOrder;
import com.quanoro.mobile.print.printer.order.barcode.YMCLP180BBarPrintOrder;
import com.quanoro.mobile.print.printer.order.bill.BillPrintOrder;
import com.quanoro.mobile.print.printer.order.bill.impact.ImpactDSOrder;
import com.quanoro.mobile.print.printer.order.bill.impact.ImpactEpsonOrder;
import com.quanoro.mobile.print.printer.order.bill.impact.ImpactYMCFP820BWOrder;
import com.quanoro.mobile.print.printer.order.bill.impact.ImpactYMOrder;
import com.quanoro.mobile.print.printer.order.bill.impact.ImpactYM_535BOrder;
import com.quanoro.mobile.print.printer.order.bill.impact.ImpactYM_MCP230DOrder;
import com.quanoro.mobile.print.printer.order.bill.impact.ImpactYM_PP76DOrder;
import com.quanoro.mobile.print.printer.order.bill.thermal.ThermalDS130LWOrder;
import com.quanoro.mobile.print.printer.order.bill.thermal.ThermalDSOrder;
import com.quanoro.mobile.print.printer.order.bill.thermal.ThermalFXXOrder;
import com.quanoro.mobile.print.printer.order.bill.thermal.ThermalJBOrder;
import com.quanoro.mobile.print.printer.order.bill.thermal.ThermalMHTOrder;
import com.quanoro.mobile.print.printer.order.bill.thermal.ThermalMPTOrder;
import com.quanoro.mobile.print.printer.order.bill.thermal.ThermalOtherOrder;
import com.quanoro.mobile.print.printer.order.bill.thermal.ThermalSPRTL51Order;
import com.quanoro.mobile.print.printer.order.bill.thermal.ThermalSPRTOrder;
import com.quanoro.mobile.print.printer.order.bill.thermal.ThermalSunmiOrder;
import com.quanoro.mobile.print.printer.order.bill.thermal.ThermalWoosimOrder;
import com.quanoro.mobile.print.printer.order.bill.thermal.ThermalYBXK319Order;
import com.quanoro.mobile.print.printer.order.bill.thermal.ThermalYBXOrder;
import com.quanoro.mobile.print.printer.order.bill.thermal.ThermalYMCLP180BOrder;
import com.quanoro.mobile.print.printer.order.bill.thermal.ThermalYMOrder;
import com.quanoro.mobile.print.printer.order.bill.thermal.ThermalZQOrder;
import com.quanoro.mobile.print.printer.printer.BluetoothPrinter;
import com.quanoro.mobile.print.printer.printer.PcPrinter;
import com.quanoro.mobile.print.printer.printer.Printer;
import com.quanoro.mobile.print.printer.printer.WifiPrinter;
import com.quanoro.mobile.print.printer.printer.YMCloudPrinter;
import com.quanoro.mobile.print.service.MPBluetoothManager;

import java.util.ArrayList;

/**
 *
 * 打印工具类
 */
public final class PrinterFactory {
    /**
     * Fixed key string and request code kept as shared public constants; neither is read inside
     * this class.
     */
    public static final String AUTO_PRINT = "auto_print"; //自动打印
    public static final int AUTO_PRINT_REQUEST_CODE = 32904;
    /**
     * 用于区分是否是针打
     */
    public static final int TYPE_PRINT_THERMAL = 0x01;
    /**
     * Print-method codes: getBillPrintOrder compares printType with TYPE_PRINT_THERMAL and
     * getBarPrintOrder compares it with TYPE_PRINT_IMPACT. The model codes below are compared with
     * a different argument, so equal numbers across the two groups, such as TYPE_PRINTER_JB and
     * TYPE_PRINT_THERMAL both being 0x01, do not collide.
     */
    public static final int TYPE_PRINT_IMPACT = 0x02;
    /**
     * Printer-model codes start here; each is a printerType value matched in the factory methods
     * and stored in the selector beans.
     */
    public static final int TYPE_PRINTER_SPRT = 0x03;
    public static final int TYPE_PRINTER_MPT = 0x04;
    //爱普生的都是针式
    public static final int TYPE_PRINTER_APS = 0x05;
    public static final int TYPE_PRINTER_YM = 0x07;
    public static final int TYPE_PRINTER_DS = 0x08;
    public static final int TYPE_PRINTER_YM_535B = 0x09;
    /**
     * 佳博
     */
    public static final int TYPE_PRINTER_JB = 0x01;
    /**
     * 管家婆ishop
     */
    public static final int TYPE_PRINTER_BARCODE_FXX = 0x99;
    /**
     * Shares 0x99 with TYPE_PRINTER_BARCODE_FXX, so passing it to either factory takes the FXX
     * branch.
     */
    public static final int TYPE_PRINTER_YUNQIN = 0x99;
    /**
     * The Sunmi code is listed only on Sunmi devices and maps to ThermalSunmiOrder;
     * getBarPrintOrder has no branch for it, so there it yields JBBarPrintOrder.
     */
    public static final int TYPE_PRINTER_DEVICE_SUNMI = 0x200;
    /***
     * 中崎
     */
    public static final int TYPE_PRINTER_ZQ = 0x02;
    public static final int TYPE_PRINTER_WOOSIM = 0x100;
    public static final int TYPE_PRINTER_YM_CLP180B = 0x10;
    public static final int TYPE_PRINTER_YM_PP76D = 0x11;
    public static final int TYPE_PRINTER_YM_MCP230D = 0x12;
    public static final int TYPE_PRINTER_YM_CFP820BW = 0x305;
    /**
     * 美恒通
     */
    public static final int TYPE_PRINTER_MHT = 0x101;
    /**
     * 优博讯D6120
     */
    public static final int TYPE_PRINTER_YBX_D6120 = 0x102;
    /**
     * 优博讯K319
     */
    public static final int TYPE_PRINTER_YBX_K319 = 0x300;
    public static final int TYPE_PRINTER_DS_DP_130LW = 0x302;
    /**
     * 得实Dl206
     */
    public static final int TYPE_PRINTER_DS_DL_206 = 0x303;
    /**
     * 得实1900
     */
    public static final int TYPE_PRINTER_DS_1900 = 0x304;
    /**
     * 思普瑞特SPL51
     */
    public static final int TYPE_PRINTER_SPRT_SP_L51 = 0x301;
    /**
     * Width codes are plain keys for getWidth, getPageWidth and getReallyWidth, not millimetre
     * values; for example WIDTH_MM80 is 48 and is labelled 80mm.
     */
    public static final int WIDTH_76 = 33;
    public static final int WIDTH_MM110 = 69;
    // 除去右侧边距的宽度
    public static final int WIDTH_MM110_YM = WIDTH_MM110 - 5;
    public static final int WIDTH_MM58 = 32;
    public static final int WIDTH_MM80 = 48;
    /**
     * WIDTH_76_YM and WIDTH_76_DS are both 36, so any method that tests one of them also matches
     * the other.
     */
    public static final int WIDTH_76_YM = 36;
    public static final int WIDTH_76_DS = 36;
    public static final int WIDTH_IMPACT_110 = 110;
    public static final int WIDTH_IMPACT_170 = 170;
    //A4
    public static final int WIDTH_STANDARD_A4 = 104;
    //B5
    public static final int WIDTH_STANDARD_B5 = 94;
    //241mm
    public static final int WIDTH_A4 = 105;
    //A5
    public static final int WIDTH_A5 = 62;
    /**
     * Page-size codes used by getSize for labels and by getPageHeight to choose a height; any
     * other value is handled there like PAGE_SIZE_1.
     */
    public static final int PAGE_SIZE_1 = 0x01;
    public static final int PAGE_SIZE_2 = 0x02;
    public static final int PAGE_SIZE_3 = 0x03;
    /**
     * Offered as the last bill-list entry; no factory branch tests it, so getBillPrintOrder
     * returns ThermalOtherOrder through its final else and getBarPrintOrder returns
     * JBBarPrintOrder.
     */
    public static final int TYPE_PRINTER_OTHER = 0x00;

    /**
     * Private constructor, so the class cannot be instantiated from outside and serves only
     * through its static members.
     */
    private PrinterFactory() {
    }

    /**
     * 获取条码对象
     */
    public static BarPrintOrder getBarPrintOrder(int printType, int printerType) {
        // Checks run top to bottom and the first match wins. Unmatched codes, including
        // TYPE_PRINTER_JB and TYPE_PRINTER_OTHER, fall through to JBBarPrintOrder at the end. The
        // argument order here is (printType, printerType), the reverse of getBillPrintOrder.
        if (printerType == TYPE_PRINTER_BARCODE_FXX) {
            return new FXXBarPrintOrder();
        } else if (printerType == TYPE_PRINTER_YM) {
            return new YMBarPrintOrder();
        } else if (printerType == TYPE_PRINTER_WOOSIM) {
            return new WoosimBarPrintOrder();
        } else if (printerType == TYPE_PRINTER_YM_CLP180B) {
            // Only the CLP180B model looks at the print method: impact gives the dedicated
            // builder, and any other printType reuses the plain YM builder.
            if (printType == TYPE_PRINT_IMPACT) {
                return new YMCLP180BBarPrintOrder();
            }
            return new YMBarPrintOrder();
        } else if (printerType == TYPE_PRINTER_MHT) {
            return new MHTBarPrintOrder();
        } else if (printerType == TYPE_PRINTER_YBX_D6120) {
            return new YBXBarPrintOrder();
        } else if (printerType == TYPE_PRINTER_DS_DP_130LW) {
            return new DSDP130LWBarPrintOrder();
        } else if (printerType == TYPE_PRINTER_DS_DL_206) {
            return new DSDL206BarPrintOrder();
        } else if (printerType == TYPE_PRINTER_SPRT_SP_L51) {
            return new SPRTL51BarPrintOrder();
        }
        return new JBBarPrintOrder();
    }

    /**
     * 条码打印机选择
     */
    public static ArrayList<PrinterSelectorBean> getBarPrinterSelectorList() {
        // Builds a fresh list on each call in fixed insertion order. Each bean pairs a code
        // accepted by getBarPrintOrder with its label, so a code added here without a branch there
        // gets JBBarPrintOrder.
        ArrayList<PrinterSelectorBean> list = new ArrayList<>();
        PrinterSelectorBean bean;
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_BARCODE_FXX, "管家婆iShop专用");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_YM, "映美CLP180");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_YM_CLP180B, "映美CLP180B");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_JB, "佳博");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_WOOSIM, "管家婆iShop专用(Woosim)");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_MHT, "美恒通");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_YBX_D6120, "优博讯D6120");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_DS_DP_130LW, "得实DP130L");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_DS_DL_206, "得实DL206");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_SPRT_SP_L51, "思普瑞特SPL51");
        list.add(bean);
        return list;
    }

    /**
     * 获取打印对象
     *
     * @param printerType 打印机的类型
     */
    public static BillPrintOrder getBillPrintOrder(int printerType, int printType) {
        // DS, DL206 and DS1900 share one branch. printType TYPE_PRINT_THERMAL gives
        // ThermalDSOrder, and any other printType, not only TYPE_PRINT_IMPACT, gives
        // ImpactDSOrder; for example (0x303, 0x02) returns ImpactDSOrder.
        if (printerType == TYPE_PRINTER_DS || printerType == TYPE_PRINTER_DS_DL_206
                || printerType == TYPE_PRINTER_DS_1900) {
            if (printType == TYPE_PRINT_THERMAL) {
                return new ThermalDSOrder();
            }
            return new ImpactDSOrder();
        } else if (printerType == TYPE_PRINTER_YM) {
            // Same thermal-or-other split for the YM code; every branch below ignores printType
            // and returns one fixed builder per model.
            if (printType == TYPE_PRINT_THERMAL) {
                return new ThermalYMOrder();
            }
            return new ImpactYMOrder();
        } else if (printerType == TYPE_PRINTER_DS_DP_130LW) {
            return new ThermalDS130LWOrder();
        } else if (printerType == TYPE_PRINTER_YM_PP76D) {
            return new ImpactYM_PP76DOrder();
        } else if (printerType == TYPE_PRINTER_YM_MCP230D) {
            return new ImpactYM_MCP230DOrder();
        } else if (printerType == TYPE_PRINTER_YM_535B) {
            return new ImpactYM_535BOrder();
        } else if (printerType == TYPE_PRINTER_YM_CLP180B) {
            return new ThermalYMCLP180BOrder();
        } else if (printerType == TYPE_PRINTER_YM_CFP820BW) {
            return new ImpactYMCFP820BWOrder();
        } else if (printerType == TYPE_PRINTER_MPT) {
            return new ThermalMPTOrder();
        } else if (printerType == TYPE_PRINTER_SPRT) {
            return new ThermalSPRTOrder();
        } else if (printerType == TYPE_PRINTER_SPRT_SP_L51) {
            return new ThermalSPRTL51Order();
        } else if (printerType == TYPE_PRINTER_APS) {
            return new ImpactEpsonOrder();
        } else if (printerType == TYPE_PRINTER_BARCODE_FXX) {
            return new ThermalFXXOrder();
        } else if (printerType == TYPE_PRINTER_WOOSIM) {
            return new ThermalWoosimOrder();
        } else if (printerType == TYPE_PRINTER_JB) {
            return new ThermalJBOrder();
        } else if (printerType == TYPE_PRINTER_DEVICE_SUNMI) {
            return new ThermalSunmiOrder();
        } else if (printerType == TYPE_PRINTER_ZQ) {
            return new ThermalZQOrder();
        } else if (printerType == TYPE_PRINTER_YBX_D6120) {
            return new ThermalYBXOrder();
        } else if (printerType == TYPE_PRINTER_YBX_K319) {
            return new ThermalYBXK319Order();
        } else if (printerType == TYPE_PRINTER_MHT) {
            return new ThermalMHTOrder();
        } else {
            // Fallback for TYPE_PRINTER_OTHER and for any code not tested above, such as an
            // unknown stored value.
            return new ThermalOtherOrder();
        }
    }

    /**
     * 票据打印机选择
     */
    public static ArrayList<PrinterSelectorBean> getBillPrinterSelectorList(boolean isNSUseThird) {
        ArrayList<PrinterSelectorBean> list = new ArrayList<>();
        PrinterSelectorBean bean;
        //判断是否是商米设备  开启该功能
        if (DeviceUtils.isSunmiDevice()) {
            bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_DEVICE_SUNMI, "商米");
            list.add(bean);
        }
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_BARCODE_FXX, "管家婆iShop专用");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_WOOSIM, "管家婆iShop专用(Woosim)");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_JB, "佳博");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_ZQ, "中崎");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_SPRT, "思普瑞特");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_MPT, "MPT");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_APS, "爱普生");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_YM, "映美");
        list.add(bean);
        // Concatenating the int 535 gives the label 映美535B, the same text a single literal would
        // give.
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_YM_535B, "映美" + 535 + "B");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_YM_CLP180B, "映美CLP180B");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_YM_PP76D, "映美PP-76D");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_YM_MCP230D, "映美MCP-230D");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_YM_CFP820BW, "映美CFP-820BW");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_DS, "得实");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_DS_DP_130LW, "得实DP130LW");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_DS_1900, "得实DS1900");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_MHT, "美恒通");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_YBX_D6120, "优博讯");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_YBX_K319, "优博讯K319");
        list.add(bean);
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_SPRT_SP_L51, "思普瑞特SPL51");
        list.add(bean);
        // Last entry maps to TYPE_PRINTER_OTHER, which getBillPrintOrder serves through its final
        // else.
        bean = new PrinterSelectorBean(PrinterFactory.TYPE_PRINTER_OTHER, "其它");
        list.add(bean);
        return list;
    }

    /**
     * 获取尺寸
     */
    public static String getSize(int size) {
        // Codes 1 to 3 map to whole, halved and third-page labels; any other value returns an
        // empty string.
        switch (size) {
            case PAGE_SIZE_1:
                return "一等分";
            case PAGE_SIZE_2:
                return "二等分";
            case PAGE_SIZE_3:
                return "三等分";
        }
        return "";
    }

    /**
     * 获取宽度的显示文本
     */
    public static String getWidth(int width) {
        // Checks match exact codes only; any unlisted code, 0 included, reaches the default and
        // reads as 58mm, the same as WIDTH_MM58.
        switch (width) {
            case WIDTH_A4:
                return "241mm";
            case WIDTH_STANDARD_A4:
                return "210mm(A4)";
            case WIDTH_STANDARD_B5:
                return "182mm(B5)";
            case WIDTH_MM110:
                return "110mm";
            case WIDTH_76:
                return "76mm";
            case WIDTH_A5:
                return "148mm";
            case WIDTH_MM80:
                return "80mm";
            case WIDTH_MM58:
            default:
                return "58mm";
        }
    }

    /**
     * 获取页面高度
     */
    public static float getPageHeight(int typeId, int width, int size) {
        // typeId 3 ignores size and returns 257 when the width is B5, otherwise 297 for any width.
        // The later paths use width only to single out A5.
        if (typeId == 3) {
            return width == WIDTH_STANDARD_B5 ? 257f : 297;
        }
        // A5 width: thirds give 63, halves 95, and PAGE_SIZE_1 or any other size 190. For example
        // (typeId 2, WIDTH_A5 = 62, PAGE_SIZE_2) returns 95f.
        if (width == WIDTH_A5) {
            //A5
            if (size == PAGE_SIZE_3) {
                return 63f;
            }
            if (size == PAGE_SIZE_2) {
                //二等分
                return 95f;
            }
            return 190f;
        }
        // Every non-A5 width shares these heights: thirds 88.77, halves 135.77, and otherwise
        // 274.77.
        if (size == PAGE_SIZE_3) {
            return 88.77f;
        }
        if (size == PAGE_SIZE_2) {
            return 135.77f;
        }
        return 274.77f;
    }

    /**
     * 根据尺寸来获取页面的宽度，固定了
     */
    public static int getPageWidth(int width) {
        // Fixed lookup from width code to page width, with the first match winning. Codes not
        // listed, such as WIDTH_MM58 (32) or WIDTH_76 (33), return 350; WIDTH_MM80 (48) returns
        // 480.
        if (width == WIDTH_STANDARD_A4) {
            return 1360;
        }
        if (width == WIDTH_STANDARD_B5) {
            return 1160;
        }
        if (width == WIDTH_A4) {
            return 1360;
        }
        if (width == WIDTH_A5) {
            return 660;
        }
        if (width == WIDTH_76_DS) {
            return 190;
        }
        if (width == WIDTH_76_YM) {
            return 170;
        }
        if (width == WIDTH_MM110) {
            return 740;
        }
        if (width == WIDTH_MM110_YM) {
            return 710;
        }
        if (width == WIDTH_MM80) {
            return 480;
        }
        return 350;
    }

    /**
     * 获取真实的宽度
     */
    public static int getReallyWidth(Context context, int width) {
        // A null context returns 0 before UIHelper.dip2px is called.
        if (context == null) {
            return 0;
        }
        // The wide formats (WIDTH_A4, WIDTH_STANDARD_A4, WIDTH_STANDARD_B5) all get 780, and A5
        // gets 400, ahead of the general formula.
        if (width == WIDTH_A4) {
            return UIHelper.dip2px(context, 780);
        }
        if (width == WIDTH_STANDARD_A4) {
            return UIHelper.dip2px(context, 780);
        }
        if (width == WIDTH_STANDARD_B5) {
            return UIHelper.dip2px(context, 780);
        }
        if (width == WIDTH_A5) {
            return UIHelper.dip2px(context, 400);
        }
        // Other codes multiply the getIntWidth number by 4 and add 20 before dip2px. WIDTH_MM80
        // gives 80*4+20 = 340, and WIDTH_MM58 or an unknown code gives 58*4+20 = 252.
        return UIHelper.dip2px(context, getIntWidth(width) * 4 + 20);
    }

    /**
     * 获取相应的width
     */
    private static int getIntWidth(int width) {
        // Maps a width code to a nominal width number; anything unlisted counts as 58, matching
        // getWidth's 58mm default.
        switch (width) {
            case WIDTH_MM80:
                return 80;
            case WIDTH_76:
                return 76;
            case WIDTH_MM110:
                return 110;
            case WIDTH_A5:
                return 120;
            case WIDTH_A4:
                return 241;
            case WIDTH_MM58:
                return 58;
        }
        return 58;
    }

    /**
     * 获取打印机
     */
    public static Printer getPrinter(Context context, int type, BaseOrderCreator creator) {
        Printer baseUseCase;
        // Transport is chosen by type: 1 gives PcPrinter, 6 YMCloudPrinter and 5 WifiPrinter. Any
        // other value, unknown codes included, gets a BluetoothPrinter.
        if (type == 1) {
            baseUseCase = new PcPrinter();
        } else if (type == 6) {
            baseUseCase = new YMCloudPrinter();
        } else if (type == 5) {
            baseUseCase = new WifiPrinter();
        } else {
            // Only the Bluetooth printer is given a service, taken from
            // MPBluetoothManager.getBluetoothManager() at the moment of creation.
            baseUseCase = new BluetoothPrinter();
            ((BluetoothPrinter) baseUseCase).setBluetoothService(
                    MPBluetoothManager.getBluetoothManager().getBluetoothService());
        }
        //设置指令生成器
        baseUseCase.setOrderCreator(context, creator);
        // Every branch has already received the context and order creator through setOrderCreator
        // before it is returned.
        return baseUseCase;
    }
}
