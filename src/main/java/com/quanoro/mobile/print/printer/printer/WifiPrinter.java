/*
 * Prints to a network printer by opening a TCP socket to the printer's address and port and
 * writing the non-empty chunks of the print data in order. print connects on a new thread; success
 * posts message 0, whose handler starts a round on another thread. Each round writes all chunks
 * and then either schedules the next copy on the same open socket or closes it. Handler messages 0
 * to 4 mean start round, print failure, connection failure, success and finish, and the handler
 * exists only after setOrderCreator.
 */
package com.quanoro.mobile.print.printer.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quanoro.mobile.print.printer.order.BaseOrderCreator;
import com.quanoro.mobile.print.provider.DataCallback;
import com.quanoro.mobile.print.socket.SocketUtils;
import com.quanoro.mobile.print.utils.ArrayUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public class WifiPrinter extends Printer {

    private DataCallback dataCallback;

    /**
     * Set by connect and cleared by close; write checks both socket and outputStream before
     * sending.
     */
    private Socket socket;

    private DataOutputStream outputStream;

    Handler handler;

    private void connect(SocketUtils.SocketListener callback) {

        if (callback == null)
            handler.sendEmptyMessage(11);

        try {
            socket = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(printerInfo.address, printerInfo.port);
            // Waits at most 10 seconds; a timeout or refusal lands in the catch and reports a
            // connection failure.
            socket.connect(socketAddress, 10_000);

            outputStream = new DataOutputStream(socket.getOutputStream());
            if (callback != null)
                callback.onConnectSuccess();
        } catch (IOException e) {
            if (callback != null)
                callback.onConnectFailure();

            e.printStackTrace();
        }
    }

    private void write(byte[] data) {

        // If there is no open connection, message 2 reports a connection failure and the data is
        // skipped. An IOException during the write closes the connection and message 1 reports it.
        if (socket == null || outputStream == null || !socket.isConnected()) {
            handler.sendEmptyMessage(2);
            return;
        }

        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            close();
            handler.sendEmptyMessage(1);
        }
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // Interval is 1.8 plus TimeInterval seconds, at least 0.1, so TimeInterval 0.5 gives
            // 2300 ms between copies.
            if (printTimes < 1) return;

            float interval = 1.8f + TimeInterval;
            interval = interval < 0.1 ? 0.1f : interval;
            long startMills = (long) (interval * 1_000);

            doPrint(() -> {

                // Runs after every chunk was written: one copy is counted, and the socket stays
                // open while copies remain.
                finishOnce();

                printTimes--;

                if (printTimes >= 1) {

                    handler.sendEmptyMessageDelayed(0, startMills);

                } else {

                    // After the last copy the socket is closed, and success is followed by finish.
                    close();

                    handler.sendEmptyMessage(3);
                    handler.sendEmptyMessage(4);
                }
            });
        }
    };

    private void doPrint(OnFinishListener finishListener) {

        // Runs on the data-building thread, so the blocking writes here stay off the main thread.
        getPrintData(printData -> {
            if (printData == null) {
                // Null data closes the connection and reports a print failure followed by finish.
                close();
                handler.sendEmptyMessage(1);
                handler.sendEmptyMessage(4);
                return;
            }

            for (List<Byte> bytes : printData) {

                if (bytes.size() > 0) {
                    write(ArrayUtils.toPrimitive(bytes.toArray(new Byte[0])));
                    // A failed write nulls outputStream through close, so the pass stops here;
                    // write has already sent the failure, so only finish follows.
                    if (outputStream == null) {
                        handler.sendEmptyMessage(4);
                        return;
                    }
                }
            }

            if (finishListener != null) {
                finishListener.onFinish();
            }
        });

    }

    private void close() {

        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

            if (socket != null) {
                socket.close();
                socket = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void print(DataCallback dataCallback) {

        // Without a target printer nothing happens and no callback is invoked.
        if (printerInfo == null) return;

        this.dataCallback = dataCallback;

        new Thread(() -> connect(new SocketUtils.SocketListener() {
            @Override
            public void onConnectSuccess() {
                handler.sendEmptyMessageDelayed(0, 50); //连接成功后延迟开始打印
            }

            @Override
            public void onConnectFailure() {

                handler.sendEmptyMessage(2);
                handler.sendEmptyMessage(4);
            }
        })).start();
    }

    @Override
    public void setOrderCreator(Context context, BaseOrderCreator orderCreator) {
        super.setOrderCreator(context, orderCreator);

        // Bound to the main looper, so all dataCallback calls run on the main thread; print relies
        // on this handler being created here.
        this.handler = new Handler(context.getApplicationContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {

                    case 0:

                        new Thread(runnable).start(); //在子线程中打印
                        break;

                    case 1:

                        // Each case returns early when no callback was set.
                        if (dataCallback == null) return;
                        dataCallback.onFailure(PRINT_STATE_CONNECT_ERROR, "打印失败", printerInfo);
                        break;

                    case 2:

                        if (dataCallback == null) return;
                        dataCallback.onFailure(PRINT_STATE_CONNECT_ERROR, "Wifi打印机连接失败,请检查打印机是否开启或者当前设备是否与打印机属于同一个网络", printerInfo);
                        break;

                    case 3:

                        if (dataCallback == null) return;
                        dataCallback.onSuccess();
                        break;

                    case 4:

                        if (dataCallback == null) return;
                        dataCallback.onFinish();
                        break;
                }
            }
        };
    }
}
