package com.quanoro.mobile.print.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Pattern;

/**
 * Description: Wifi打印机连接测试
 * <br/>
 * connect blocks, so it runs on a worker thread, and the listener is called on that thread.
 */
public class SocketUtils {

    /**
     * 四段 0-255 的 IPv4 地址
     */
    private static final Pattern IP_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    private Socket socket;

    public interface SocketListener {
        void onConnectSuccess();

        void onConnectFailure();
    }

    public boolean matchIp(String ip) {
        return ip != null && IP_PATTERN.matcher(ip).matches();
    }

    /**
     * Opens a TCP connection to ip:port with a 10 s timeout, like WifiPrinter, and keeps it until
     * disconnect.
     */
    public void connect(String ip, int port, SocketListener listener) {
        disconnect();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ip, port), 10_000);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            try {
                s.close();
            } catch (IOException ignored) {
            }
            if (listener != null) listener.onConnectFailure();
            return;
        }
        Socket old;
        synchronized (this) {
            old = socket;
            socket = s;
        }
        if (old != null) {
            try {
                old.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (listener != null) listener.onConnectSuccess();
    }

    public void disconnect() {
        Socket s;
        synchronized (this) {
            s = socket;
            socket = null;
        }
        if (s == null) return;
        try {
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
