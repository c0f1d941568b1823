/*
 * DataCallback with no-op onFinish overloads for a model list, one model or model data. The
 * argument's static type picks which one runs.
 */
package com.quanoro.mobile.print.provider;

import com.quanoro.mobile.print.bill.ui.bean.MPPrintModel;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;

import java.util.ArrayList;

public class BillDataCallback extends DataCallback {
    public void onFinish(ArrayList<MPPrintModel> mpPrintModels){}
    public void onFinish(MPPrintModel mpPrintModel){}
    public void onFinish(PrintModelData printModelData){}

}
