package com.quanoro.mobile.print.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * Description: 经典蓝牙(SPP)连接服务
 * <br/>
 * Holds at most one connection. The printer service (type 0) only writes; the scanner-gun service
 * (any other type) also reads, and hands each code the gun sends, one per CR or LF terminated
 * line, to MPBluetoothManager's read listener. Every listener call runs on the main thread.
 */
public class MPBluetoothService {

    /**
     * 串口服务(SPP)的标准 UUID
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final int type;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private volatile MPBtListener listener;

    /**
     * Counts connect and stop calls, so a connect that was overtaken by stop or by a newer connect
     * neither keeps its socket nor reports.
     */
    private int session = 0;

    private BluetoothSocket connectingSocket;

    /** The device of the latest connect call. */
    private BluetoothDevice connectingDevice;

    private BluetoothSocket socket;

    private OutputStream outputStream;

    MPBluetoothService(int type) {
        this.type = type;
    }

    void setListener(MPBtListener listener) {
        this.listener = listener;
    }

    /**
     * Read on each call, so a device without Bluetooth gives null here.
     */
    private BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    synchronized boolean isConnected() {
        return socket != null;
    }

    public boolean isAvailable() {
        return getAdapter() != null;
    }

    public boolean isBTopen() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public Set<BluetoothDevice> getPairedDev() {
        BluetoothAdapter adapter = getAdapter();
        Set<BluetoothDevice> devices = adapter == null ? null : adapter.getBondedDevices();
        return devices == null ? Collections.<BluetoothDevice>emptySet() : devices;
    }

    /**
     * Null without an adapter or for an address that is not a valid MAC.
     */
    public BluetoothDevice getDevByMac(String mac) {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        return adapter.getRemoteDevice(mac);
    }

    public boolean isDiscovering() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isDiscovering();
    }

    public void cancelDiscovery() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }

    public void startDiscovery() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.startDiscovery();
        }
    }

    /**
     * Drops the current connection and connects to device on a new thread: onConnecting, then
     * onConnected or onConnectFailure. A null device fails at once.
     */
    public void connect(final BluetoothDevice device) {
        final int id;
        synchronized (this) {
            closeSockets();
            id = ++session;
            connectingDevice = device;
        }
        final MPBtListener l = listener;
        post(l, 0);
        if (device == null) {
            post(l, 2);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    // 搜索中连接会很慢
                    BluetoothAdapter adapter = getAdapter();
                    if (adapter != null) {
                        adapter.cancelDiscovery();
                    }
                    s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    synchronized (MPBluetoothService.this) {
                        if (id != session) return;
                        connectingSocket = s;
                    }
                    s.connect();
                    OutputStream out = s.getOutputStream();
                    synchronized (MPBluetoothService.this) {
                        if (id != session) {
                            close(s);
                            return;
                        }
                        connectingSocket = null;
                        socket = s;
                        outputStream = out;
                    }
                } catch (IOException | SecurityException e) {
                    e.printStackTrace();
                    close(s);
                    synchronized (MPBluetoothService.this) {
                        if (id != session) return;
                        connectingSocket = null;
                    }
                    post(l, 2);
                    return;
                }
                post(l, 1);
                if (type != 0) {
                    readCodes(s, id, l);
                }
            }
        }).start();
    }

    /**
     * Whether a connect call is opening its socket to device now.
     */
    synchronized boolean isConnecting(BluetoothDevice device) {
        return connectingSocket != null && device.equals(connectingDevice);
    }

    /**
     * 扫描枪模式：逐行读取条码，连接断开时通知 onDisconnected
     */
    private void readCodes(BluetoothSocket s, int id, MPBtListener l) {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            InputStream in = s.getInputStream();
            int length;
            while ((length = in.read(buffer)) != -1) {
                for (int i = 0; i < length; i++) {
                    byte b = buffer[i];
                    if (b == '\r' || b == '\n') {
                        String code = new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
                        line.reset();
                        if (code.length() > 0) {
                            MPBluetoothManager.getBluetoothManager().postRead(code);
                        }
                    } else {
                        line.write(b);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        synchronized (this) {
            if (id != session) return;
            closeSockets();
            session++;
        }
        post(l, 3);
    }

    /**
     * Blocking write of data to the connected device; without a connection nothing is sent.
     * Returns false when the data was not sent.
     */
    public boolean write(byte[] data) {
        OutputStream out;
        synchronized (this) {
            out = outputStream;
        }
        if (out == null || data == null) return false;
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            boolean dropped;
            synchronized (this) {
                dropped = out == outputStream;
                if (dropped) {
                    closeSockets();
                    session++;
                }
            }
            if (dropped) {
                post(listener, 3);
            }
            return false;
        }
        return true;
    }

    /**
     * Drops the connection or the connect in progress. onDisconnected follows only when a
     * connection was up.
     */
    public void stop() {
        boolean connected;
        synchronized (this) {
            connected = socket != null;
            closeSockets();
            session++;
        }
        if (connected) {
            post(listener, 3);
        }
    }

    private void closeSockets() {
        close(connectingSocket);
        close(socket);
        connectingSocket = null;
        socket = null;
        outputStream = null;
    }

    private static void close(BluetoothSocket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * event: 0 connecting, 1 connected, 2 connect failure, 3 disconnected.
     */
    private void post(final MPBtListener l, final int event) {
        if (l == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case 0:
                        l.onConnecting();
                        break;
                    case 1:
                        l.onConnected();
                        break;
                    case 2:
                        l.onConnectFailure();
                        break;
                    case 3:
                        l.onDisconnected();
                        break;
                }
            }
        });
    }
}
