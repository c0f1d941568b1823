/*
 * Prints over Bluetooth by reconnecting to the stored address, building the print data once and
 * sending it in merged packets paced by a main-looper handler. A connect event starts a round,
 * doPrint queues the chunks on a background thread, and each MSG_DATA_SEND writes one packet on a
 * single-thread executor. Only a successful write schedules the next send, so writes never
 * overlap. When the queue empties, onFinishPrint repeats the round or reports success and
 * disconnects.
 */
package com.quanoro.mobile.print.printer.printer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quanoro.mobile.print.printer.order.wrapper.BlePrintOrderWrapper;
import com.quanoro.mobile.print.provider.DataCallback;
import com.quanoro.mobile.print.service.MPBluetoothManager;
import com.quanoro.mobile.print.service.MPBluetoothService;
import com.quanoro.mobile.print.service.MPBluetoothUtils;
import com.quanoro.mobile.print.service.MPBtListener;
import com.quanoro.mobile.print.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BluetoothPrinter extends Printer {

    private static final int MSG_START_PRINT = 0;//开始打印
    private static final int MSG_BLUETOOTH_FAILURE = 2;//蓝牙连接失败状态码
    private static final int MSG_BLUETOOTH_DISABLE = 3;//蓝牙不可用状态码
    private static final int MSG_BLUETOOTH_CLOSE = 4;//蓝牙未打开状态码
    private static final int MSG_PRINT_FINISH = 5; //一次打印数据完成
    private static final int MSG_BLUETOOTH_DISCONNECT = 6;//断开蓝牙
    private static final int MSG_BLUETOOTH_CONNECT = 7;//连接蓝牙
    private static final int MSG_DATA_SEND = 8; // 打印时分包发送数据


    /**
     * Upper bound for merging chunks into one packet; a single chunk larger than this is still
     * sent whole.
     */
    private static final int PRINT_MAX_SIZE = 100; // 限制最大数据字节，超出则分开发送

    private MPBluetoothService bluetoothService;

    private DataCallback dataCallback;

    /**
     * Queue of chunks for the current round, filled by doPrint and consumed from the front by
     * MSG_DATA_SEND.
     */
    private final List<List<Byte>> printByteData = new ArrayList<>();

    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Runs on the main thread, so every dataCallback call and each packet-merge step happens
     * there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_START_PRINT:

                    new Thread(runnable).start(); //在子线程中打印
                    break;

                case MSG_BLUETOOTH_FAILURE:

                    // When print was given no callback, failure messages have no effect.
                    if (dataCallback == null) break;
                    dataCallback.onFailure(PRINT_STATE_CONNECT_ERROR, "蓝牙打印机连接失败,请检查打印机是否开启或是否被其它设备连接", printerInfo);
                    dataCallback.onFinish();
                    break;

                case MSG_BLUETOOTH_DISABLE:

                    if (dataCallback == null) break;
                    dataCallback.onFailure(PRINT_STATE_OTHER_ERROR, "当前设备蓝牙不可用", printerInfo);
                    dataCallback.onFinish();
                    break;

                case MSG_BLUETOOTH_CLOSE:

                    if (dataCallback == null) break;
                    dataCallback.onFailure(PRINT_STATE_OTHER_ERROR, "蓝牙未开启", printerInfo);
                    dataCallback.onFinish();
                    break;

                case MSG_PRINT_FINISH:

                    if (dataCallback == null) break;
                    dataCallback.onSuccess();
                    dataCallback.onFinish();
                    break;

                case MSG_BLUETOOTH_DISCONNECT:

                    // Closes the device link and clears the manager's Bluetooth listener; it
                    // follows the end of a job and each failure during printing.
                    MPBluetoothUtils.disconnectDevice();
                    MPBluetoothManager.getBluetoothManager().setBtListener(null);
                    break;

                case MSG_BLUETOOTH_CONNECT:
                    String addrson = (String) msg.obj;
                    doConnectAndPrint(addrson);
                    break;

                case MSG_DATA_SEND:

                    // Merges from the front while the running total stays within PRINT_MAX_SIZE;
                    // e.g. queued chunks of 40, 50 and 30 bytes go out as 90 bytes (adding 30
                    // would give 120) and then 30.
                    if (printByteData.size() > 0) {

                        // The first chunk is taken without a size check, so each send makes
                        // progress even when that chunk alone exceeds the limit.
                        List<Byte> merge = printByteData.remove(0);
                        List<Byte> sendData = new ArrayList<>(merge);
                        int mergeSize = merge.size();

                        while (printByteData.size() > 0) {

                            List<Byte> next = printByteData.get(0);

                            if (next.size() + mergeSize > PRINT_MAX_SIZE) {
                                break;
                            }

                            mergeSize += next.size();

                            sendData.addAll(next);

                            printByteData.remove(0);
                        }

                        // The next MSG_DATA_SEND is posted only after this write succeeds, so the
                        // empty-queue branch runs once, after the last packet.
                        sendByteData2Printer(sendData);
                    } else {
                        //当前一轮打印完成
                        onFinishPrint();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Connection outcome from the Bluetooth layer; it only posts messages, leaving the reaction to
     * the handler.
     */
    private final MPBtListener btListener = new MPBtListener() {
        @Override
        public void onConnectFailure() {

            super.onConnectFailure();
            handler.sendEmptyMessage(MSG_BLUETOOTH_FAILURE);
        }

        @Override
        public void onConnected() {

            handler.sendEmptyMessageDelayed(MSG_START_PRINT, 20);
        }
    };

    /**
     * Body of each round, run on a fresh thread; a print count already below one makes the round
     * do nothing.
     */
    private final Runnable runnable = () -> {

        if (printTimes < 1) return;
        doPrint();
    };

    private void doConnectAndPrint(String addr) {
        MPBluetoothUtils.connectBPrint(addr, btListener);
    }

    private void doPrint() {
        // Drops any chunks left from an earlier round, such as one cut short by a failed write.
        printByteData.clear();

        // The callback runs on the data-building thread; null data reports a failure on the main
        // thread and then disconnects.
        getPrintData(printData -> {
            if (printData == null) {
                handler.post(() -> {
                    if (dataCallback == null) return;
                    dataCallback.onFailure(PRINT_STATE_OTHER_ERROR, "打印失败", printerInfo);
                    dataCallback.onFinish();
                });
                handler.sendEmptyMessage(MSG_BLUETOOTH_DISCONNECT);
                return;
            }

            for (List<Byte> bytes : printData) {
                // Null chunks are skipped; the send step copies chunks before merging, so the
                // cached print data is not altered.
                if (bytes != null)
                    printByteData.add(bytes);
            }

            handler.sendEmptyMessage(MSG_DATA_SEND);
        });
    }

    /**
     * Ends one round by counting one finished copy, then decrements printTimes to choose between
     * another round and shutdown.
     */
    private void onFinishPrint() {

        finishOnce();

        printTimes -= 1;

        if (printTimes < 1) {

            // Both messages use the creator's close delay, so success is reported and the link
            // dropped together after the last packet.
            int delayTime = orderCreator.getBleCloseDelayTime();

            //蓝牙一轮打印结束后再关闭
            handler.sendEmptyMessageDelayed(MSG_PRINT_FINISH, delayTime);
            handler.sendEmptyMessageDelayed(MSG_BLUETOOTH_DISCONNECT, delayTime);

        } else {

            // Gap between copies in seconds is 1.8 plus TimeInterval, at least 0.1; e.g.
            // TimeInterval 0.5 gives 2300 ms, and -2 is raised to 100 ms.
            float delayTime = 1.8f + this.TimeInterval;
            delayTime = delayTime < 0.1 ? 0.1f : delayTime;

            long startMills = (long) (delayTime * 1_000);
            handler.sendEmptyMessageDelayed(MSG_START_PRINT, startMills);
        }
    }

    private void sendByteData2Printer(List<Byte> mergeData) {

        executorService.execute(() -> {

            byte[] data = ArrayUtils.toPrimitive(mergeData.toArray(new Byte[0]));

            // A failed write ends the job: failure is reported and the link closed, and no further
            // send is scheduled; the next doPrint clears the leftover queue.
            if (!bluetoothService.write(data)) {
                handler.sendEmptyMessage(MSG_BLUETOOTH_FAILURE);
                handler.sendEmptyMessage(MSG_BLUETOOTH_DISCONNECT);
                return;
            }

            handler.sendEmptyMessageDelayed(MSG_DATA_SEND, orderCreator.getBleSendTimeSpan());
        });
    }

    /**
     * Supplies the Bluetooth wrapper, so Printer's single data build includes the extra protocol.
     */
    @Override
    protected BlePrintOrderWrapper getOrderWrapper() {
        return new BlePrintOrderWrapper(orderCreator);
    }

    @Override
    public void print(DataCallback dataCallback) {

        this.dataCallback = dataCallback;

        // Without a service or target printer the job fails as a connection error.
        if (bluetoothService == null || printerInfo == null) {
            handler.sendEmptyMessage(MSG_BLUETOOTH_FAILURE);
            return;
        }

        if (!bluetoothService.isAvailable()) {
            handler.sendEmptyMessage(MSG_BLUETOOTH_DISABLE);
            return;
        } else if (!bluetoothService.isBTopen()) {
            handler.sendEmptyMessage(MSG_BLUETOOTH_CLOSE);
            return;
        }

        String addrson = printerInfo.address;

        // Drops any current connection and reconnects 600 ms later through MSG_BLUETOOTH_CONNECT,
        // so every job starts on a fresh link.
        MPBluetoothUtils.disconnectDevice(); //关闭蓝牙连接

        //延迟后重新连接
        Message msg = handler.obtainMessage();
        msg.obj = addrson;
        msg.what = MSG_BLUETOOTH_CONNECT;
        handler.sendMessageDelayed(msg, 600);
    }

    /**
     * Must be set before print, which otherwise reports a connection failure.
     */
    public void setBluetoothService(MPBluetoothService bluetoothService) {
        this.bluetoothService = bluetoothService;
    }
}
