/*
 * Creator for barcode labels that forwards both the data and the generation to a BarPrintOrder.
 * setPrintOrder must receive one before setPrintData or createPrintData is called.
 */
package com.quanoro.mobile.print.printer.order.barcode;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.printer.order.BaseOrderCreator;
import com.quanoro.mobile.print.printer.order.BasePrintOrder;
import com.quanoro.mobile.print.utils.PrintConfig;

import java.util.List;

public class BarOrderCreator extends BaseOrderCreator{

    private BarPrintOrder barPrintOrder;

    @Override
    public void setPrintData(Object rawData) {
        List dataList = (List) rawData;
        Gson gb = new Gson();
        // Round-trips through JSON so an untyped list, such as a list of maps, is converted into
        // typed BPrintData objects.
        String printDataStr = gb.toJson(dataList);
        List<BPrintData> printData = gb.fromJson(printDataStr, new TypeToken<List<BPrintData>>(){}.getType());
        barPrintOrder.setPrintData(printData);
    }

    @Override
    public void setPrintOrder(BasePrintOrder printOrder) {
        // Orders of any other type are ignored, and the previously set order stays in place.
        if (printOrder instanceof BarPrintOrder) {
            this.printOrder = printOrder;
            this.barPrintOrder = (BarPrintOrder) printOrder;
        }
    }

    @Override
    public void setPrintConfig(PrintConfig config) {

    }

    @Override
    public List<List<Byte>> createPrintData() {
        return barPrintOrder.createPrintData();
    }
}
