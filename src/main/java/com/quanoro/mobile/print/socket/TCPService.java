/*
 * Foreground service that runs the TCP server while it lives. It shows a notification when
 * created, starts the TCPServer singleton with a new MessageReceiver on each start request, and
 * stops that server when destroyed.
 */
package com.quanoro.mobile.print.socket;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.quanoro.mobile.print.bill.ui.PrintPreviewActivity;

public class TCPService extends Service {

    private Notification getNotification() {
        Intent intent = new Intent(this, PrintPreviewActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder cBuilder = new NotificationCompat.Builder(this);
        cBuilder.setAutoCancel(false);
        cBuilder.setTicker("蓝牙打印服务器正在运行");
        cBuilder.setContentTitle("蓝牙打印服务器");
        cBuilder.setContentText("蓝牙打印服务器正在运行");
        // 1 is NotificationCompat.PRIORITY_HIGH.
        cBuilder.setPriority(1);
        cBuilder.setContentIntent(pendingIntent);
        cBuilder.setWhen(System.currentTimeMillis());
        return cBuilder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means no component can bind; the service is only started and stopped.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(1002, getNotification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TCPServer.getInstance().stopServer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every startService() call, each time with a new receiver.
        TCPServer.getInstance().startServer(new MessageReceiver());
        return super.onStartCommand(intent, flags, startId);
    }
}
