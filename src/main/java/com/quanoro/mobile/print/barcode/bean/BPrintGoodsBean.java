/*
 * One goods item to print, with names, codes, plan and SKU ids, and a fieldMap of values keyed by
 * field name. Both constructors store the print count under "num", defaulting to 1.
 */
package com.quanoro.mobile.print.barcode.bean;

import java.util.HashMap;

public class BPrintGoodsBean {
    public int type;//1,原厂号码，2,厂商号码，3,用户自定义，4,服务单号
    public String goodsName = "";
    public String goodsCode = "";
    public String barCode = "";
    public int planId;
    public String planName = "";
    public int skuId;
    public String skuName;
    public int goodsId;
    public String goodsUnit;
    public HashMap<String, Object> fieldMap;
    public String barcode = "";

    public BPrintGoodsBean() {
        fieldMap = new HashMap<>();
        setPrintNum(1);
    }
    public BPrintGoodsBean(int printNum) {
        fieldMap = new HashMap<>();
        setPrintNum(printNum);
    }

    /**
     * Overwrites any earlier "num" entry with a boxed Integer.
     */
    public void setPrintNum(int printNum ){
        fieldMap.put("num", printNum);
    }
}
