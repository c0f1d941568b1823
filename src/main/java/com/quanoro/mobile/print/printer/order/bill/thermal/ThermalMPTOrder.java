/*
 * Command set for a printer that gets no initialization or feed bytes and defaults to an ESC 3
 * line spacing of 30. It prints QR codes with a GS k form instead of ThermalOrder's GS ( k
 * sequence.
 */
package com.quanoro.mobile.print.printer.order.bill.thermal;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ThermalMPTOrder extends ThermalOrder {

    @Override
    public ArrayList<Byte> feed() {
        return new ArrayList<Byte>(0);
    }

    @Override
    public ArrayList<Byte> initialize() {
        return new ArrayList<Byte>(0);

    }

    @Override
    public ArrayList<Byte> setDefaultLineSpace() {
        return setLineSpace(30);
    }

    @Override
    public ArrayList<Byte> setLineSpace(float size) {
        return super.setLineSpace(size);

    }

    @Override
    public ArrayList<List<Byte>> printQRCode(String content, int align) {
        ArrayList<List<Byte>> res = new ArrayList<>();
        try {
            // Encoding runs first, so if GBK is unavailable the returned list is empty rather than
            // partial.
            byte[] purByteBg = content.getBytes("GBK");
            byte[] cmd = new byte[3];
            cmd[0] = 0x1D;
            cmd[1] = 0x77;
            cmd[2] = 0x05;
            ArrayList<Byte> cmdList = new ArrayList<>();
            for (byte b : cmd) {
                cmdList.add(b);
            }
            res.add(cmdList);

            ArrayList<Byte> heightByte = new ArrayList<>();
            byte[] heightByteBg = new byte[7];
            heightByteBg[0] = 0x1D;
            heightByteBg[1] = 0x6B;
            heightByteBg[2] = 0x61;
            heightByteBg[3] = 0x00;
            heightByteBg[4] = 0x02;
            // The data length follows as low byte then high byte, so 300 GBK bytes give 0x2C,
            // 0x01. Lengths past 65535 lose their upper bits.
            heightByteBg[5] = (byte) (purByteBg.length & 0x00FF);
            heightByteBg[6] = (byte) ((purByteBg.length & 0xFF00) >> 8);
            for (byte b : heightByteBg) {
                heightByte.add(b);
            }
            res.add(heightByte);
            ArrayList<Byte> addContent = new ArrayList<>();
            for (byte b : purByteBg) {
                addContent.add(b);
            }
            // Three lists result, to be sent in this order: module width, header, then the data
            // bytes.
            res.add(addContent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }
}
