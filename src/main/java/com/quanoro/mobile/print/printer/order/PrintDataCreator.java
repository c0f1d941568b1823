/*
 * Single-method contract for anything that produces print data as byte chunks.
 */
package com.quanoro.mobile.print.printer.order;

import java.util.List;

public interface PrintDataCreator {

    List<List<Byte>> createPrintData();

}
