/*
 * Stand-in for the handheld tester (a device that is not here). It answers every request of the
 * SDK with values computed from the request and its own state, over any byte stream: the far end
 * of the app's Bluetooth socket, or a TCP connection on 127.0.0.1.
 */
package com.dalrevex.tester;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TesterStandIn {
    public final OnuAnswers onu = new OnuAnswers();
    public final SpeedAnswers speed = new SpeedAnswers();
    public final LanAnswers lan = new LanAnswers();
    public final OtdrAnswers otdr = new OtdrAnswers();
    public final DeviceAnswers device = new DeviceAnswers();
    /**
     * Every text line received, in order, without its line end.
     */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * While set, requests are read and recorded but not answered.
     */
    public volatile boolean silent;
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;

    /**
     * Serves one byte stream until it ends.
     */
    public Link serve(InputStream fromApp, OutputStream toApp) {
        Link link = new Link(fromApp, toApp);
        links.add(link);
        link.start();
        return link;
    }

    /**
     * Accepts TCP connections on 127.0.0.1; returns the port.
     */
    public int listen() throws IOException {
        serverSocket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = serverSocket.accept();
                    serve(socket.getInputStream(), socket.getOutputStream());
                }
            } catch (IOException e) {
                // closed
            }
        }, "tester-accept");
        accept.setDaemon(true);
        accept.start();
        return serverSocket.getLocalPort();
    }

    public void close() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        for (Link link : links) link.close();
        links.clear();
    }

    void dispatch(String line, Link link) {
        received.add(line);
        if (silent) return;
        if (line.startsWith("CMD:") || line.startsWith("EXT:")) {
            String tag = line.substring(0, 3);
            int end = line.indexOf(',');
            int cmd;
            try {
                cmd = Integer.parseInt(line.substring(4, end < 0 ? line.length() : end));
            } catch (NumberFormatException e) {
                return;
            }
            if (cmd <= 12) onu.answer(tag, cmd, line, link);
            else if (cmd == 27 || cmd == 28 || cmd == 30 || cmd == 31 || cmd == 49 || cmd == 50) {
                lan.answer(tag, cmd, line, link);
            } else speed.answer(tag, cmd, line, link);
        } else {
            device.answer(line, link);
        }
    }

    /**
     * One byte stream. Everything it sends goes out from its own writer thread, which lives as
     * long as the link (a pipe breaks when the thread that last wrote to it has ended).
     */
    public class Link extends Thread {
        private final InputStream in;
        private final OutputStream out;
        private final ScheduledExecutorService writer = Executors.newSingleThreadScheduledExecutor();
        /**
         * When set, every received byte goes here instead of being parsed (a YModem transfer).
         */
        public volatile ByteSink rawSink;

        Link(InputStream in, OutputStream out) {
            super("tester-link");
            setDaemon(true);
            this.in = in;
            this.out = out;
        }

        @Override
        public void run() {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            byte[] request = new byte[7];
            int requestSize = -1;
            while (true) {
                int b;
                try {
                    b = in.read();
                } catch (IOException e) {
                    // A pipe reports the death of the app thread that last wrote; read on.
                    String why = String.valueOf(e.getMessage());
                    if (!why.contains("dead") && !why.contains("broken")) break;
                    sleepQuietly();
                    continue;
                }
                if (b < 0) break;
                ByteSink sink = rawSink;
                if (sink != null) {
                    sink.accept(b, this);
                } else if (requestSize >= 0 || (line.size() == 0 && b == 0x30)) {
                    if (requestSize < 0) requestSize = 0;
                    request[requestSize++] = (byte) b;
                    if (requestSize == 2 && b != 0x01) {
                        line.write(request, 0, 2);
                        requestSize = -1;
                    } else if (requestSize == request.length) {
                        requestSize = -1;
                        if (!silent) otdr.answer(request[2], this);
                    }
                } else if (b == '\n') {
                    String text = new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
                    line.reset();
                    if (!text.isEmpty()) dispatch(text, this);
                } else {
                    line.write(b);
                }
            }
            close();
        }

        private void sleepQuietly() {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        public void sendLine(String text) {
            send((text + "\n").getBytes(StandardCharsets.UTF_8));
        }

        public void send(byte[] bytes) {
            if (writer.isShutdown()) return;
            writer.execute(() -> {
                try {
                    out.write(bytes);
                    out.flush();
                } catch (IOException e) {
                    // the app end is gone
                }
            });
        }

        public void later(long delayMillis, Runnable runnable) {
            if (!writer.isShutdown()) writer.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
        }

        public void close() {
            writer.shutdownNow();
            try {
                out.close();
            } catch (IOException e) {
                // already closed
            }
            try {
                in.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public interface ByteSink {
        void accept(int b, Link link);
    }
}
