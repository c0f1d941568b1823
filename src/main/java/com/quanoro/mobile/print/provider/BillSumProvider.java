/*
 * Host-implemented totals for bill data over the named addUpProperties. One method handles pivot
 * data by attribute type, one handles pivot groups with a target OrderPrintData and width, and one
 * handles plain detail rows.
 */
package com.quanoro.mobile.print.provider;

import com.quanoro.mobile.print.bill.bean.OrderPrintData;
import com.quanoro.mobile.print.bill.ui.bean.PrintData;

public abstract class BillSumProvider {
    public abstract void sumPivot(PrintData printData,String attrtypeId,String[] addUpProperties,boolean addUpBranchTotal,boolean addUpAttrTypeTotal);
    public abstract void sumPivotGroup(OrderPrintData orderPrintData,PrintData printData,String attrtypeId,String[] addUpProperties,boolean addUpBranchTotal,float width,boolean addUpAttrTypeTotal);
    public abstract void sumDetail(PrintData printData,String[] addUpProperties);
}
