package com.quanoro.mobile.print.provider;

/**
 * YMCloudPrinter calls onPrintFinishTimes only after a cloud job succeeded.
 */
public interface PrintCallback {
    /**
     *打印指令发送完毕后，执行该方法
     */
    void onPrintFinishTimes(int printTimes);

    /**
     *返回打印成功状态
     */
    void onPrintSuccess();

    void onPrintFinish();

    void onPrintError(int printState,String msg);
}
