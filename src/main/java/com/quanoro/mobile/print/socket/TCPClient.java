/*
 * Connects to port 8000 of one host over a non-blocking TCP channel, sends UTF-8 text as
 * length-prefixed frames, and reports each outcome through callbacks. connect() and each send do
 * their blocking work on a new thread, then post a Message with code 0 to 3 to the handler. The
 * callbacks therefore run on the thread whose Looper the handler was created with, which is the
 * thread that built the client. sendMessage() needs a channel from an earlier connect().
 */
package com.quanoro.mobile.print.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;

@SuppressWarnings("all")
public class TCPClient {

    private SocketChannel socketChannel;
    private Selector selector;
    private String IP;
    /**
     * True only after a connect() whose initialize() returned normally, until the next
     * closeTCPSocket() or failed connect().
     */
    private boolean isInitialized = false;

    /**
     * 处理结果返回
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 0 is connect success, 1 connect failure, 2 send success and 3 send failure;
            // any other code is ignored.
            switch (msg.what) {
                case 0:
                    OnConnectCallback connectCallback = (OnConnectCallback) msg.obj;
                    if (null != connectCallback) {
                        connectCallback.onSuccess();
                    }
                    break;
                case 1:
                    connectCallback = (OnConnectCallback) msg.obj;
                    if (null != connectCallback) {
                        connectCallback.onFailure();
                    }
                    break;
                case 2:
                    OnSendCallback sendCallback = (OnSendCallback) msg.obj;
                    if (null != sendCallback) {
                        sendCallback.onSuccess();
                    }
                    break;
                case 3:
                    // Code 3 carries a map rather than the bare callback, since a failure also
                    // needs its tip text.
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    sendCallback = (OnSendCallback) map.get("callback");
                    String tip = (String) map.get("tip");
                    if (null != sendCallback) {
                        sendCallback.onFailure(tip);
                    }
                    break;
            }
        }
    };

    /**
     * Only stores the host; nothing connects until connect().
     */
    TCPClient(String IP) {
        this.IP = IP;
    }

    /**
     * 判断是否断开连接，断开返回false,没有返回true(不准确)
     *
     * @return 是否连接
     */
    private boolean canConnectToServer() {
        // Sends one byte of TCP urgent data and returns true whenever that call throws nothing; it
        // returns false when there is no channel or the call throws.
        try {
            if (null != socketChannel) {
                socketChannel.socket().sendUrgentData(0xFF);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void initialize() throws IOException {
        boolean success = false;
        // Closes any previous channel and, when it closes the selector, sets it to null, so the
        // branch below opens a new selector and registers the new channel.
        closeTCPSocket();
        // Blocks until connected or throws, which is why connect() calls this on its own thread.
        socketChannel = SocketChannel.open(new InetSocketAddress(IP, 8000));
        if (null != socketChannel) {
            socketChannel.socket().setTcpNoDelay(true);
            socketChannel.socket().setKeepAlive(true);
            socketChannel.socket().setSoTimeout(5000);
            // Must come before register(), because a selector accepts only non-blocking channels.
            socketChannel.configureBlocking(false);
            //只实例化一次
            if (null == selector) {
                selector = Selector.open();
                //将通道注册给选择器
                if (null != selector) {
                    socketChannel.register(selector, SelectionKey.OP_READ);
                    success = true;
                }
            }
        }

        if (!success) {
            if (null != selector) {
                selector.close();
            }
        }
    }

    /**
     * 关闭TCP连接
     */
    public void closeTCPSocket() {
        // Cleared first so isConnect() reports false even if a close below throws.
        isInitialized = false;
        try {
            if (null != socketChannel) {
                socketChannel.close();
            }
        } catch (IOException e) {
            Log.e("yxc", "关闭异常1:" + e);
        }
        try {
            if (null != selector) {
                selector.close();
                selector = null;
            }
        } catch (IOException e) {
            Log.e("yxc", "关闭异常2:" + e);
        }
    }

    /**
     * Any exception from initialize(), such as an unreachable host, is posted as code 1 and
     * reaches onFailure().
     */
    public void connect(final OnConnectCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message;
                try {
                    initialize();
                    isInitialized = true;
                    message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = callback;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    isInitialized = false;
                    message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = callback;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public boolean isConnect() {
        // The cheap checks run first, so the urgent byte is sent only when the client was
        // initialized and has a channel.
        return (isInitialized && (null != socketChannel) && canConnectToServer() && socketChannel.isConnected());
    }

    /**
     * Only a null channel fails here. A channel closed by closeTCPSocket() passes this check, and
     * its write then fails on the send thread with the server-closed tip.
     */
    public void sendMessage(String message, final OnSendCallback callback) {
        Message tipMessage;
        // Shared by every failure path: it holds the callback, and each path adds its own tip
        // before posting code 3.
        final HashMap<String, Object> map = new HashMap();
        map.put("callback", callback);
        if (null == socketChannel) {
            tipMessage = handler.obtainMessage();
            map.put("tip", "连接已关闭");
            tipMessage.what = 3;
            tipMessage.obj = map;
            handler.sendMessage(tipMessage);
            return;
        }
        try {
            // The frame matches what MessageReceiver reads: a 4-byte big-endian length
            // (ByteBuffer's default order), then the UTF-8 body. For example, "hi" becomes 00 00
            // 00 02 68 69, six bytes in all.
            byte sendText[] = message.getBytes("utf-8");
            int length = sendText.length;

            ByteBuffer instream = ByteBuffer.allocate(4 + length);//注意，这里一定要先写入长度，再写内容
            instream.putInt(length);//写入长度
            instream.put(sendText);//写入内容，接收端根据前面的长度来进行读取
            // flip() sets the limit to 4 + length and the position to 0, so the write below sends
            // exactly the frame.
            instream.flip();

            final ByteBuffer buffer = instream;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message tipMessage;
                    try {
                        // The write runs on its own thread. Success is posted once the whole frame is written.
                        while (buffer.hasRemaining()) {
                            // A non-blocking write may take only part of the buffer, or none of
                            // it, so the write repeats until nothing remains.
                            socketChannel.write(buffer);
                        }
                        tipMessage = handler.obtainMessage();
                        tipMessage.obj = callback;
                        tipMessage.what = 2;
                        handler.sendMessage(tipMessage);
                    } catch (Exception e) {
                        tipMessage = handler.obtainMessage();
                        map.put("tip", "服务器端已关闭");
                        tipMessage.what = 3;
                        tipMessage.obj = map;
                        handler.sendMessage(tipMessage);
                    }
                }
            }).start();
        } catch (UnsupportedEncodingException e) {
            // An encoding failure goes through the same code 3 path, with its own tip.
            tipMessage = handler.obtainMessage();
            map.put("tip", "消息编码异常");
            tipMessage.what = 3;
            tipMessage.obj = map;
            handler.sendMessage(tipMessage);
        }
    }

    /**
     * Plain classes with empty methods, so a caller overrides only the outcomes it needs.
     */
    public static class OnConnectCallback {
        public void onSuccess() {
        }

        public void onFailure() {
        }
    }

    public static class OnSendCallback {
        public void onSuccess() {
        }

        public void onFailure(String tip) {
        }
    }
}
