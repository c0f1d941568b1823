/*
 * Holds only String constants that name operations for bill, barcode and report printing, print
 * templates, saved printers, print logs and scanner guns. The class has no behavior, so code that
 * matches or sends these names depends on the string values, not on the field names. Every value
 * is distinct, so each constant can serve as its own case in a single switch.
 */
package me.box.plugin.printing;

public class PrintingMethods {

    /**
     * Changing a string value changes the name that every user of the constant sends or compares,
     * while renaming only the field changes nothing at runtime.
     */
    public static final String UPLOAD_IMAGE = "uploadImage";//上传图片
    public static final String GET_IMAGE_HOST_URL = "getImageHostUrl";//获取远程图片的HOST

    /**
     * print bill
     */
    public static final String PRINT_BILL = "printBill";//打印单据
    /**
     * The MODEL_ and DATA_ prefixes appear only in field names, not in the strings;
     * MODEL_BILL_PRINT_LIST_GET, for example, holds "getBillPrintModels". Search by value when
     * tracing a call.
     */
    public static final String MODEL_BILL_PRINT_DETAIL_GET = "getBillPrintModelDetail";//获取单据打印模板详情
    public static final String MODEL_BILL_PRINT_UPDATE = "updateBillPrintModel";//更新订单打印模板
    public static final String MODEL_BILL_PRINT_REMOVE = "removeBillPrintModel";//删除订单打印模板
    public static final String MODEL_BILL_PRINT_LIST_GET = "getBillPrintModels";//获取单据模板列表
    public static final String MODEL_BILL_PRINT_PREVIEW_GET = "getBillPrintPreviewModel";
    public static final String MODEL_BILL_PRINT_PREVIEW_SAVE = "saveBillPrintPreviewModel";
    public static final String DATA_DEFAULT_FIELD_WEIGHT_GET = "getDefaultFieldWeight";//获取默认字段的权重
    public static final String DATA_GET_GOODS_SKU = "getGoodsSku";//获取订单商品的SKU
    public static final String DATA_GET_GRP_ID = "getGrpId";//获取订单商品的grpId
    public static final String  DATA_GET_SKU_SET = "getSkuSet";//获取订单商品的SKU集合
    public static final String  DATA_GET_GOODS_ATTR_TYPE_INFO = "getAttrTypeInfo";//获取单据商品属性类型信息
    /**
     * print barcode
     */
    public static final String PRINT_BARCODE = "printBarcode";//打印吊牌
    public static final String MODEL_BARCODE_PRINT_FIELDS = "getBarcodePrintFields";//获取吊牌打印模板支持的可选字段
    public static final String MODEL_BARCODE_PRINT_GET = "getBarcodePrintModel";//获取吊牌打印模板
    public static final String MODEL_BARCODE_PRINT_SAVE = "saveBarcodePrintModel";//保存吊牌打印模板
    public static final String MODEL_BARCODE_CLOUD_IMAGE_GET = "getCloudImage";//获取云端图片

    /**
     * print report
     */
    public static final String PRINT_REPORT = "printReport";//打印报表
    public static final String  MODEL_REPORT_PRINT_LIST_GET = "getReportPrintModels";//获取报表模板列表
    public static final String GET_DECIMAL_VALUE = "getDecimalValue";//获取数字对应的小数值
    public static final String MODEL_REPORT_PRINT_SAVE = "saveReportPrintModel";//保存报表Model
    public static final String GET_REPORT_PRINT_HEADER = "getReportPrintHeader";//获取报表打印表头
    /**
     * print cloud print
     */
    public static final String PRINT_CLOUD_PRINT = "ymCloudPrint";//云打印
    public static final String PRINTER_OPEN_SHOP = "printerOpenShop";
    /**
     * print pc print
     */
    public static final String PRINT_PC_PRINT = "pcPrint";//pc打印

    public static final String PRINT_YM_BAR_CLOUD_PRINT = "ymBarCloudPrint";

    public static final String PUSH = "push";
    public static final String PRESENT = "present";

    public static final String PRINTER_PREVIEW_DETAIL = "printerPreviewDetail"; //打印界面跳转打印界面

    /**
     * Field and value wording differ here too: PRINTER_INFO_SAVE holds "savePrinters" and
     * PRINTER_INFO_GET holds "getPrinters".
     */
    public static final String PRINTER_INFO_SAVE = "savePrinters"; //保存打印机到本地
    public static final String PRINTER_INFO_GET = "getPrinters"; //获取保存的打印机
    public static final String UPLOAD_PRINT_LOG = "uploadPrintLog"; //上传打印日志
    public static final String PRINTER_GET_DES = "printerGetDes"; //获取打印文字描述
    public static final String PRINTER_CHECK = "printerCheck"; //判断打印的通用类型

    //以下三个是扫码枪相关的channel
    public static final String SCANNER_CONNECT = "connectLastScannerGunIfNeeded"; //通知flutter 监控扫码枪的通知
    public static final String GET_CONNECTING_SCANNER = "connectingScannerGunName"; //获取当前连接的扫码枪名称
    public static final String SCANNER_RECEIVE = "scannerGunDidReceiveCode";     //扫码完成后将 barcode 给flutter

    /**
     * CONNECT_BLUETOOTH holds "jumpToConnectScannerGun", so its value, not its field name, links
     * it to the scanner constants above.
     */
    public static final String CONNECT_BLUETOOTH = "jumpToConnectScannerGun";    //跳转到扫码枪连接界面
}
