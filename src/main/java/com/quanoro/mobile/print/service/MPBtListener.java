package com.quanoro.mobile.print.service;

/**
 * Description: 蓝牙连接与扫码事件回调
 * <br/>
 * Every method is empty, so a listener overrides only the events it needs. Connection events
 * arrive on the main thread.
 */
public class MPBtListener {

    /**
     * 开始连接
     */
    public void onConnecting() {
    }

    /**
     * 连接成功
     */
    public void onConnected() {
    }

    /**
     * 连接断开
     */
    public void onDisconnected() {
    }

    /**
     * 连接失败
     */
    public void onConnectFailure() {
    }

    /**
     * 扫描枪读到一个条码
     */
    public void onRead(String code) {
    }
}
