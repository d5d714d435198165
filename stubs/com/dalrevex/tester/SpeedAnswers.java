/*
 * Part of the tester stand-in (see TesterStandIn): device info (13), the HTTP speed test (20) with
 * its address (21) and upload (22) requests, the 105 speed test (66), DHCP (62), PPPoE (64) and
 * their interrupts (63, 65, 67). Speeds are computed from the request: each connection (one per
 * address) reads ten buffers a second. No address it is given is contacted: the server's JSON of
 * 21 and 22 is made here from the request.
 */
package com.dalrevex.tester;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeedAnswers {
    /**
     * Milliseconds between two lines of running output; intervals of one speed test.
     */
    static final long STEP = 200;
    static final int INTERVALS = 5;
    private static final int SPEED = 0, DHCP = 1, PPPOE = 2;
    private final long started = System.currentTimeMillis();
    /**
     * Per kind: the number of its latest run (an interrupt moves it on, which drops what is left
     * of the run) and whether a run is under way.
     */
    private final int[] runs = new int[3];
    private final boolean[] busy = new boolean[3];
    private int leases;
    private int sessions;
    /**
     * Upload requests accepted, oldest first.
     */
    public final List<String> uploads = new CopyOnWriteArrayList<>();

    void answer(String tag, int cmd, String line, TesterStandIn.Link link) {
        String head = tag + ":" + cmd + ",";
        String address = value("ADDRESS", line);
        switch (cmd) {
            case 13:
                link.sendLine(head + "INFO:0,MODEL:FHP2,UPTIME:" + (System.currentTimeMillis() - started) / 1000);
                break;
            case 20:
            case 66:
                speedTest(head, cmd == 20, address, line, link);
                break;
            case 21:
                if (address == null || !address.startsWith("http")) {
                    link.sendLine(head + "INFO:1,MESSAGE:bad address " + address);
                } else {
                    int path = address.indexOf('/', address.indexOf("//") + 2);
                    String origin = path < 0 ? address : address.substring(0, path);
                    link.sendLine(head + "DATA:" + json(200, "ok", origin + "/speed/download"));
                }
                break;
            case 22:
                String order = value("ORDER", line);
                if (address == null) {
                    link.sendLine(head + "INFO:1,MESSAGE:no address");
                } else if (empty(order) || empty(value("ACCOUNT", line))) {
                    link.sendLine(head + "DATA:" + json(400, "order or account is empty", ""));
                } else {
                    uploads.add(line);
                    link.sendLine(head + "DATA:" + json(200, "ok", "order " + order + " " + value("AVERAGESPEED", line)));
                }
                break;
            case 62:
                String ip = "192.168.1." + (100 + ++leases % 100);
                play(link, DHCP, head + "INFO:0,DATA:", "udhcpc: sending discover",
                        "udhcpc: sending select for " + ip, "udhcpc: lease of " + ip + " obtained", "END");
                break;
            case 64:
                String account = value("ACCOUNT", line);
                if (empty(account)) {
                    link.sendLine(head + "INFO:4,DATA:no account");
                    break;
                }
                play(link, PPPOE, head + "INFO:0,DATA:", "pppoe.sh " + account + " " + value("PASSWORD", line)
                        + " eth0", "PPP session is " + ++sessions, "Connect: ppp0 <--> eth0", "END");
                break;
            case 63:
            case 65:
            case 67:
                stop(link, head, cmd == 63 ? DHCP : cmd == 65 ? PPPOE : SPEED);
                break;
            default:
                link.sendLine(head + "INFO:1,MESSAGE:unknown command");
        }
    }

    /**
     * The test's output over time: per interval the speed of all connections together, then the
     * average and the maximum. Test 20 sends KEY:VALUE fields, test 105 running text.
     */
    private void speedTest(String head, boolean http, String address, String line, TesterStandIn.Link link) {
        if (empty(address)) {
            link.sendLine(head + "INFO:1,MESSAGE:address is empty");
            return;
        }
        int threads = address.split(http ? "\\|" : "\\s+").length;
        int buffer;
        try {
            buffer = Integer.parseInt(value("BUFFERSIZE", line));
        } catch (NumberFormatException e) {
            buffer = 64;
        }
        List<String> lines = new ArrayList<>();
        if (!http) {
            lines.add(("1".equals(value("TESTMODE", line)) ? "upload " : "download ") + address
                    + " threads " + threads + " buffer " + buffer + "KB");
        }
        double sum = 0;
        double max = 0;
        for (int i = 0; i < INTERVALS; i++) {
            double speed = threads * buffer * 80 / 1024.0 * (0.9 + 0.05 * i);
            sum += speed;
            max = Math.max(max, speed);
            lines.add((http ? "SPEED:" : (i + 1) + "s ") + mbps(speed));
        }
        lines.add("AVERAGESPEED:" + mbps(sum / INTERVALS) + (http ? "," : " ") + "MAXSPEED:" + mbps(max));
        play(link, SPEED, head + "INFO:0," + (http ? "" : "DATA:"), lines.toArray(new String[0]));
    }

    /**
     * Sends prefix + each line, one every STEP, unless a later run or an interrupt comes first.
     */
    private synchronized void play(TesterStandIn.Link link, int kind, String prefix, String... lines) {
        int run = ++runs[kind];
        busy[kind] = true;
        for (int i = 0; i < lines.length; i++) {
            String text = prefix + lines[i];
            boolean last = i == lines.length - 1;
            link.later((i + 1) * STEP, () -> {
                synchronized (this) {
                    if (runs[kind] != run) return;
                    if (last) busy[kind] = false;
                    link.sendLine(text);
                }
            });
        }
    }

    private synchronized void stop(TesterStandIn.Link link, String head, int kind) {
        runs[kind]++;
        link.sendLine(head + "INFO:0,DATA:" + (busy[kind] ? "stopped" : "not running"));
        busy[kind] = false;
    }

    static String value(String key, String line) {
        for (String field : line.split(",")) {
            if (field.startsWith(key + ":")) return field.substring(key.length() + 1).trim();
        }
        return null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    private static String mbps(double speed) {
        return String.format(Locale.US, "%.2f Mbps", speed);
    }

    private static String json(int code, String message, String data) {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\",\"data\":\"" + data + "\"}";
    }
}
