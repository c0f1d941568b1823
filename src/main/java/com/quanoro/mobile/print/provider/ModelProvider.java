/*
 * Template access in which listing, fetching the preview template and saving at an index all
 * report through BillDataCallback.
 */
package com.quanoro.mobile.print.provider;

import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;

public interface ModelProvider {
    void getModels(BillDataCallback dataCallback);

    void getPreviewModel(BillDataCallback dataCallback);

    void saveModel(int index, PrintModelData printModelData, BillDataCallback billDataCallback);
}
