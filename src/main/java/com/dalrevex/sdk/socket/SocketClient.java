/*
 * Runs one TCP connection to the tester on its own thread. Once started, the thread connects and
 * then reads lines until the stream ends or fails, passing each line to the listener. sendData is
 * called from other threads and waits on a latch that run releases after the connect attempt. When
 * reading stops, the socket is closed, so an instance serves a single connection.
 */
package com.dalrevex.sdk.socket;

import com.dalrevex.sdk.service.serviceread.ISignal;
import com.dalrevex.sdk.util.LogcatUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * TCP link to the tester: connects, then hands every received line to the listener until the
 * link ends.
 */
public class SocketClient extends Thread {
    private final String host;
    private final int port;
    private final Socket socket = new Socket();
    private final CountDownLatch connected = new CountDownLatch(1);
    private SocketManager.SocketClientListener socketClientListener;

    public SocketClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setSocketClientListener(SocketManager.SocketClientListener socketClientListener) {
        this.socketClientListener = socketClientListener;
    }

    @Override
    public void run() {
        try {
            // The connect gives up after 5000 ms; a failure goes to the catch and finally blocks.
            socket.connect(new InetSocketAddress(host, port), 5000);
            connected.countDown();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips the line ending, so it is put back here. Lines that arrive while
                // no listener is set are dropped.
                if (socketClientListener != null) socketClientListener.sendMsg(line + "\n");
            }
        } catch (IOException e) {
            LogcatUtil.d(e);
        } finally {
            // Released again here so that a sender waiting after a failed connect returns at once
            // instead of after 5 seconds. A second countDown has no effect.
            connected.countDown();
            cancel();
        }
    }

    /**
     * Waits for the connection to be made before writing.
     */
    public void sendData(ISignal iSignal) {
        try {
            // If 5 seconds pass or connecting failed, getOutputStream on the unconnected or closed
            // socket throws IOException, which is only logged.
            connected.await(5, TimeUnit.SECONDS);
            OutputStream out = socket.getOutputStream();
            // Locking on this stops two senders from interleaving the bytes of their lines.
            synchronized (this) {
                out.write(iSignal.getSignalValue().getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            LogcatUtil.d(e);
        }
    }

    public void cancel() {
        try {
            socket.close();
        } catch (IOException e) {
            LogcatUtil.d(e);
        }
    }
}
