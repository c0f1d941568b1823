/*
 * Builds an Intent that opens the PrintModelManager print-settings screen from the given context.
 */
package com.quanoro.mobile.print.printV4_6;

import android.content.Context;
import android.content.Intent;

import com.quanoro.mobile.print.bill.ui.PrintModelManager;

/**
 * 打印设置界面入口
 */
public class MPUIFactory {

    /**
     * 打印设置界面入口
     */
    public static Intent getPrintManagerIntent(Context context) {
        return new Intent(context, PrintModelManager.class);
    }

}
