/*
 * Runs a non-blocking TCP listener on PORT. startServer opens a selector and server channel under
 * the instance lock, then one named thread loops in listen, accepting clients, registering them
 * for reads and passing each readable key to the receiver. The running flag is checked by both the
 * loop and startServer; stopServer clears it and then closes every registered channel and the
 * selector, which wakes the blocked select and ends the loop.
 */
package com.quanoro.mobile.print.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

/**
 * Description: TCP 打印服务器
 * <br/>
 * One selector thread accepts clients and hands every readable channel to the MessageReceiver,
 * which puts the length-prefixed messages back together.
 */
public class TCPServer {

    /**
     * TCPClient 连接的端口
     */
    static final int PORT = 8000;

    private static TCPServer tcpServer;

    private Selector selector;
    private ServerSocketChannel serverChannel;
    private volatile boolean running = false;

    private TCPServer() {
    }

    public static synchronized TCPServer getInstance() {
        if (tcpServer == null) {
            tcpServer = new TCPServer();
        }
        return tcpServer;
    }

    /**
     * Starts listening on PORT. A call while the server runs is ignored, since TCPService calls
     * this on every startService.
     */
    public synchronized void startServer(final MessageReceiver receiver) {
        if (running) return;
        try {
            selector = Selector.open();
            serverChannel = ServerSocketChannel.open();
            // Set before bind, so a restart can bind the port again while earlier connections
            // linger in TIME_WAIT.
            serverChannel.socket().setReuseAddress(true);
            serverChannel.socket().bind(new InetSocketAddress(PORT));
            // A channel must be non-blocking before it is registered with a selector, so this
            // order is required.
            serverChannel.configureBlocking(false);
            serverChannel.register(selector, SelectionKey.OP_ACCEPT);
        } catch (IOException e) {
            e.printStackTrace();
            // Releases whatever was opened before the failure; running stays false, so a later
            // call tries again.
            close();
            return;
        }
        running = true;
        // The thread keeps these objects even after close nulls the fields.
        final Selector sel = selector;
        final ServerSocketChannel server = serverChannel;
        new Thread(new Runnable() {
            @Override
            public void run() {
                listen(sel, server, receiver);
            }
        }, "TCPServer").start();
    }

    private void listen(Selector sel, ServerSocketChannel server, MessageReceiver receiver) {
        while (running) {
            try {
                sel.select();
                // stopServer clears running before closing, so a select woken by the close exits
                // here.
                if (!running) break;
                Iterator<SelectionKey> keys = sel.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    // select does not clear the selected set, so a key left in it would be handled
                    // again.
                    keys.remove();
                    if (!key.isValid()) continue;
                    if (key.isAcceptable()) {
                        SocketChannel client = server.accept();
                        if (client != null) {
                            client.configureBlocking(false);
                            client.register(sel, SelectionKey.OP_READ);
                        }
                    } else if (key.isReadable()) {
                        receiver.receiveMessage(key);
                    }
                }
            } catch (Exception e) {
                // 已关闭的选择器会结束循环
                e.printStackTrace();
                // A failure on one client keeps the loop alive; only a closed selector ends it.
                if (!sel.isOpen()) break;
            }
        }
    }

    public synchronized void stopServer() {
        running = false;
        close();
    }

    private void close() {
        try {
            if (selector != null) {
                // Closes the accepted client channels too, not only the server channel.
                for (SelectionKey key : selector.keys()) {
                    key.channel().close();
                }
                selector.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (serverChannel != null) {
                serverChannel.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        selector = null;
        serverChannel = null;
    }
}
