package com.quanoro.mobile.print.socket;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPService {

    /**
     * System property naming the address the request is sent to; without it the code's own
     * broadcast address is used.
     */
    public static final String UDP_HOST = "mp.udp.host";

    private boolean isListening = false;
    private static UDPService udpService;

    private UDPService() {
    }

    public static UDPService getUDPService() {
        if (null == udpService) {
            udpService = new UDPService();
        }
        return udpService;
    }

    /**
     * The flag prevents a second concurrent listen. It is cleared in finally, so a new call can
     * start again after a reply or a failure.
     */
    public void startListen() {
        if (isListening) return;
        isListening = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                startWifiPrinterListen();
            }
        }).start();
    }

    private void startWifiPrinterListen() {
        DatagramSocket udpSocket = null;
        try {
            udpSocket = new DatagramSocket();
            byte data = (byte) 0xBC;
            byte length = (byte) 0x01;
            byte type = (byte) 0x0B;
            // The text is plain ASCII, so the default charset gives the same bytes.
            byte request[] = "{\"tp\":1001}".getBytes();

            // The packet is three leading bytes followed by the request text, so i ends at
            // request.length + 3, which is the packet length.
            byte[] sendByes = new byte[request.length + 3];

            int i = 0;
            sendByes[i++] = data;
            sendByes[i++] = length;
            sendByes[i++] = type;
            for (byte b : request) {
                sendByes[i++] = b;
            }

            DatagramPacket udpSendPacket = new DatagramPacket(sendByes, i, InetAddress.getByName(System.getProperty(UDP_HOST, "10.0.122.255")), 10002);
            udpSocket.send(udpSendPacket);

            byte receiveByes[] = new byte[1024];
            DatagramPacket udpReceivePacket = new DatagramPacket(receiveByes, receiveByes.length);
            // This waits at most five seconds for one datagram; without a reply the wait ends
            // with an exception. Only one reply is read. A datagram longer than 1024 bytes is
            // truncated.
            udpSocket.setSoTimeout(5000);
            udpSocket.receive(udpReceivePacket);

            Log.e("yxc", "udp: " + new String(udpReceivePacket.getData(), 0, udpReceivePacket.getLength()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (udpSocket != null) udpSocket.close();
            isListening = false;
        }
    }
}
