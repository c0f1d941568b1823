/*
 * Static entry points: build a TCPClient for a host, and start or stop TCPService, which starts or
 * stops the TCP server.
 */
package com.quanoro.mobile.print.socket;

import android.content.Context;
import android.content.Intent;

public class TCPUtils {

    public static TCPClient getTCPClient(String IP) {
        return new TCPClient(IP);
    }

    public static void startServer(Context context) {
        context.startService(new Intent(context, TCPService.class));
    }

    public static void stopServer(Context context) {
        context.stopService(new Intent(context, TCPService.class));
    }
}
