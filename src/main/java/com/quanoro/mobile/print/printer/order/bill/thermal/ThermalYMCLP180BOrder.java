/*
 * ThermalYMOrder variant that sends no feed bytes and puts a five-byte length header in front of a
 * whole job.
 */
package com.quanoro.mobile.print.printer.order.bill.thermal;

import java.util.ArrayList;
import java.util.List;

public class ThermalYMCLP180BOrder extends ThermalYMOrder {

    @Override
    public void setExtraProtocol(List<List<Byte>> mBuffers) {
        int length = 0;
        for (List<Byte> b : mBuffers) {
            length += b.size();
        }
        if (length == 0) {
            return;
        }
        List<Byte> itemByte = mBuffers.get(0);
        // Inserting at index 0 in reverse order yields 01 50 and then the 24-bit length, high byte
        // first, so 1000 bytes send 01 50 00 03 E8. The length is counted before insertion, so it
        // excludes these five bytes, and the first buffer must accept inserts.
        itemByte.add(0, (byte) (length & 0xFF));
        itemByte.add(0, (byte) (((length & 0xFF00) >> 8)));
        itemByte.add(0, (byte) (((length & 0xFF0000) >> 16)));
        itemByte.add(0, (byte) (0x50));
        itemByte.add(0, (byte) (0x01));
    }

    @Override
    public ArrayList<Byte> feed() {
        return new ArrayList<>();
    }

}
