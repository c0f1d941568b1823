/*
 * Keeps ImpactYMOrder's commands, reports 6000 as the BLE close delay, and prefixes the outgoing
 * lines with a five-byte length header.
 */
package com.quanoro.mobile.print.printer.order.bill.impact;

import java.util.List;

public class ImpactYMCFP820BWOrder extends ImpactYMOrder {

    @Override
    public int getBleCloseDelayTime() {
        return 6000;
    }

    @Override
    public void setExtraProtocol(List<List<Byte>> lines) {
        //累计字节数
        int count = 0;
        //遍历累加
        for (List<Byte> l: lines
        ) {
            count += l.size();
        }
        // When all lines are empty, no header is added.
        if (count == 0) {
            return;
        }
        //获取当前字节数组的第一个数组列表
        List<Byte> firstList = lines.get(0);
        //往第一个数组列表中添加头部指令字节
        firstList.add(0, (byte) (count & 0xff));
        // Inserting at index 0 in reverse order leaves 0x01, 0x50, then the count from high to low
        // byte, using only its low 24 bits; 300 bytes give 01 50 00 01 2C, and the header does not
        // count itself.
        firstList.add(0, (byte) ((count & 0xff00) >> 8));
        firstList.add(0, (byte) ((count & 0xff0000) >> 16));
        firstList.add(0, (byte) 0x50);
        firstList.add(0, (byte) 0x01);
    }

}
