/*
 * Print-progress listener where only onPrintFinish must be implemented; the other hooks delegate
 * to PrintCallbackDefaults. YMCloudPrinter calls onPrintFinishTimes with the copy count after a
 * successful upload.
 */
package com.quanoro.mobile.print.provider;

public interface PrintCallback {
    /**
     *打印指令发送完毕后，执行该方法
     */
    default void onPrintFinishTimes(int printTimes) {
        PrintCallbackDefaults.onPrintFinishTimes(this, printTimes);
    }

    /**
     *返回打印成功状态
     */
    default void onPrintSuccess() {
        PrintCallbackDefaults.onPrintSuccess(this);
    }

    void onPrintFinish();

    default void onPrintError(int printState,String msg) {
        PrintCallbackDefaults.onPrintError(this, printState, msg);
    }
}
