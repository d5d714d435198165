/*
 * Part of the tester stand-in (see TesterStandIn): the LAN tests. Ping (27, interrupt 28) and
 * traceroute (49, interrupt 50) send their output over time, one DATA line each, computed from the
 * address asked for: a name resolves to an address made from its hash, the hop count comes from
 * the address, and the times from the address and the hop or sequence number. The route table (30)
 * and the interface list (31) show the tester's own network setup; the interface counters count
 * the packets the tests above have sent.
 */
package com.dalrevex.tester;

import java.util.Locale;

public class LanAnswers {
    static final long STEP_MILLIS = 400;
    static final int PING_COUNT = 5;
    static final String ADDRESS = "192.168.1.100";
    static final String GATEWAY = "192.168.1.1";
    private int pingRun;
    private int traceRun;
    private boolean tracing;
    private int sent;
    private double min;
    private double max;
    private double sum;
    private String pingTarget;
    private long packets;

    synchronized void answer(String tag, int cmd, String line, TesterStandIn.Link link) {
        String address = value("ADDRESS", line);
        String head = tag + ":" + cmd + ",INFO:0";
        if (cmd == 27) {
            pingRun++;
            String ip = resolve(address);
            pingTarget = ip == null ? null : address;
            if (ip == null) {
                data(link, head, "ping: bad address '" + address + "'", "END");
                return;
            }
            sent = 0;
            min = max = sum = 0;
            data(link, head, "PING " + address + " (" + ip + "): 56 data bytes");
            ping(link, head, ip, pingRun);
        } else if (cmd == 28) {
            if (pingTarget != null) {
                pingRun++;
                statistics(link, tag + ":27,INFO:0");
            }
            link.sendLine(head);
        } else if (cmd == 30) {
            data(link, head, "Kernel IP routing table",
                    "Destination     Gateway         Genmask         Flags Metric Ref    Use Iface",
                    "0.0.0.0         " + GATEWAY + "     0.0.0.0         UG    0      0        0 eth0",
                    "192.168.1.0     0.0.0.0         255.255.255.0   U     0      0        0 eth0",
                    "127.0.0.0       0.0.0.0         255.0.0.0       U     0      0        0 lo", "END");
        } else if (cmd == 31) {
            data(link, head, "eth0      Link encap:Ethernet  HWaddr 00:11:22:33:44:55",
                    "          inet addr:" + ADDRESS + "  Bcast:192.168.1.255  Mask:255.255.255.0",
                    "          UP BROADCAST RUNNING MULTICAST  MTU:1500  Metric:1",
                    "          RX packets:" + packets + "  TX packets:" + packets,
                    "lo        Link encap:Local Loopback",
                    "          inet addr:127.0.0.1  Mask:255.0.0.0",
                    "          UP LOOPBACK RUNNING  MTU:65536  Metric:1", "END");
        } else if (cmd == 49) {
            traceRun++;
            String ip = resolve(address);
            tracing = ip != null;
            if (ip == null) {
                data(link, head, "traceroute: bad address '" + address + "'", "END");
                return;
            }
            data(link, head, "traceroute to " + address + " (" + ip + "), 30 hops max, 38 byte packets");
            hop(link, head, ip, 1, traceRun);
        } else if (cmd == 50) {
            traceRun++;
            if (tracing) link.sendLine(tag + ":49,INFO:0,DATA:END");
            tracing = false;
            link.sendLine(head);
        }
    }

    private void ping(TesterStandIn.Link link, String head, String ip, int run) {
        link.later(STEP_MILLIS, () -> {
            synchronized (this) {
                if (run != pingRun) return;
                double time = time(ip, sent + 1);
                data(link, head, String.format(Locale.US, "64 bytes from %s: seq=%d ttl=%d time=%.3f ms",
                        ip, sent, 65 - hops(ip), time));
                sent++;
                packets++;
                min = sent == 1 ? time : Math.min(min, time);
                max = Math.max(max, time);
                sum += time;
                if (sent < PING_COUNT) {
                    ping(link, head, ip, run);
                } else {
                    pingRun++;
                    statistics(link, head);
                }
            }
        });
    }

    private void statistics(TesterStandIn.Link link, String head) {
        data(link, head, "", "--- " + pingTarget + " ping statistics ---",
                sent + " packets transmitted, " + sent + " packets received, 0% packet loss",
                String.format(Locale.US, "round-trip min/avg/max = %.3f/%.3f/%.3f ms",
                        min, sent == 0 ? 0 : sum / sent, max), "END");
        pingTarget = null;
    }

    private void hop(TesterStandIn.Link link, String head, String ip, int hop, int run) {
        link.later(STEP_MILLIS, () -> {
            synchronized (this) {
                if (run != traceRun) return;
                int hops = hops(ip);
                String router = hop == hops ? ip : hop == 1 ? GATEWAY
                        : "10." + (hash(ip) & 0xff) + "." + hop + ".1";
                StringBuilder text = new StringBuilder(String.format(Locale.US, "%2d  %s", hop, router));
                for (int probe = 0; probe < 3; probe++) {
                    text.append(String.format(Locale.US, "  %.3f ms", time(ip, hop * 3 + probe) * hop / hops));
                }
                packets += 3;
                data(link, head, text.toString());
                if (hop < hops) hop(link, head, ip, hop + 1, run);
                else {
                    tracing = false;
                    data(link, head, "END");
                }
            }
        });
    }

    private static void data(TesterStandIn.Link link, String head, String... lines) {
        for (String text : lines) link.sendLine(head + ",DATA:" + text);
    }

    /**
     * The address itself, or for a host name an address made from the name; null when it is
     * neither.
     */
    static String resolve(String address) {
        if (address == null) return null;
        if (address.matches("(\\d{1,3}\\.){3}\\d{1,3}")) return address;
        if (!address.matches("([\\w-]+\\.)+[a-zA-Z]{2,}")) return null;
        int h = hash(address);
        return "10." + (h >>> 16 & 0xff) + "." + (h >>> 8 & 0xff) + "." + (1 + (h & 0xff) % 254);
    }

    static int hops(String ip) {
        return ip.startsWith("192.168.1.") || ip.startsWith("127.") ? 1 : 2 + hash(ip) % 6;
    }

    static double time(String ip, int n) {
        return 0.5 + hops(ip) * 2.5 + (hash(ip + n) % 900) / 1000.0;
    }

    private static int hash(String text) {
        int h = text.hashCode() * 0x9e3779b1;
        return (h ^ h >>> 15) & 0x7fffffff;
    }

    private static String value(String key, String line) {
        for (String field : line.split(",")) {
            if (field.startsWith(key + ":")) return field.substring(key.length() + 1).trim();
        }
        return null;
    }
}
