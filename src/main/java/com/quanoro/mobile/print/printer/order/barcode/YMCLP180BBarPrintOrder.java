/*
 * Sends the same JSON model as its parent, but builds the bytes by a hex round trip through
 * CodeFormatUtils instead of GBK. setExtraProtocol then puts a 5-byte header in front of the first
 * byte list, holding the total length of all lists.
 */
package com.quanoro.mobile.print.printer.order.barcode;

import com.quanoro.mobile.print.printer.util.CodeFormatUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class YMCLP180BBarPrintOrder extends YMBarPrintOrder {

    @Override
    public List<List<Byte>> createPrintData() {
        getPrintData();
        List<Byte> elem = new ArrayList<>();
        Gson gson = new Gson();
        String jsonStr = gson.toJson(ymPrintData);
        // The string is converted to hex and back to bytes, so the character encoding is whatever
        // string2HexStr applies.
        byte[] result = CodeFormatUtils.hexStringToBytes(CodeFormatUtils.string2HexStr(jsonStr));
        for (byte b : result)
            elem.add(b);
        printContent.clear();
        printContent.add(elem);
        return printContent;
    }

    /**
     * 功能:在数据前添加扩展头: 01 53(S) 三字节长度(高位在前) data
     */
    @Override
    public void setExtraProtocol(List<List<Byte>> allData) {
        // The length is summed over every list before the header is inserted, so it leaves out the
        // header's own 5 bytes.
        int length = 0;
        for (List<Byte> printData : allData)
            length += printData.size();
        if (length == 0)
            return;
        List<Byte> list = allData.get(0);
        // Inserting at index 0 in reverse order gives 01, 'S', high, middle, low. For a length of
        // 300 (0x00012C) the header is 01 53 00 01 2C; bits above 24 are dropped.
        list.add(0, (byte) (length & 0xff));
        list.add(0, (byte) ((length & 0xff00) >> 8));
        list.add(0, (byte) ((length & 0xff0000) >> 16));
        list.add(0, (byte) 'S');
        list.add(0, (byte) 1);
    }
}
