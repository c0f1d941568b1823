package com.quanoro.mobile.print.socket;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.i_2;

import com.quanoro.mobile.print.bill.ui.PrintPreviewActivity;

public class TCPService extends Service {

    /**
     * Tapping the notification opens PrintPreviewActivity.
     */
    private Notification getNotification() {
        Intent intent = new Intent(this, PrintPreviewActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        i_2.c_2 cBuilder = new i_2.c_2(this);
        cBuilder.a(false);
        cBuilder.c("蓝牙打印服务器正在运行");
        cBuilder.b("蓝牙打印服务器");
        cBuilder.a("蓝牙打印服务器正在运行");
        cBuilder.a(1);
        cBuilder.a(pendingIntent);
        cBuilder.a(System.currentTimeMillis());
        return cBuilder.a();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable. The service runs only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A foreground service needs a notification. 1002 is its id.
        startForeground(1002, getNotification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the service stops the shared server.
        TCPServer.getInstance().stopServer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each startService call passes a new MessageReceiver to the server.
        TCPServer.getInstance().startServer(new MessageReceiver());
        return super.onStartCommand(intent, flags, startId);
    }
}
