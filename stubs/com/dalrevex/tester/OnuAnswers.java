/*
 * Part of the tester stand-in (see TesterStandIn): the ONU of the tester. It keeps the LoID, the SN,
 * the PON registration, the WAN links, the device mode and the CAT mode, and changes them as told.
 * Registration: the ONU is ready when a LoID is set and a PPPoE route link exists; the first
 * PON query that finds it ready starts the registration ("未注册"), the next one finds it done
 * ("已注册"). A new LoID, CMD 10 (clear) or a query that finds it not ready starts over.
 */
package com.dalrevex.tester;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OnuAnswers {
    public String loid = "";
    public String loidPwd = "";
    public String sn = "DLRX0A1B2C3D";
    public String snPwd = "";
    public int mode = 1;
    public boolean catMode;
    public String receiveDbm = "-18.52";
    /**
     * The WAN links, each its fields in the order of the WAN list; a fresh ONU has a TR069 link.
     */
    public final List<Map<String, String>> wans = new ArrayList<>();
    private int regStep;

    public OnuAnswers() {
        add("ROUTEMODE:Route,IPMODE:DHCP,ROUTESERVICETYPE:TR069,ENABLENAT:1,ENABLEVLAN:1,VLANID:46,"
                + "8021P:0,IPVER:IPv4,PORTMAP:0");
    }

    synchronized void answer(String tag, int cmd, String line, TesterStandIn.Link link) {
        String head = tag + ":" + cmd;
        String error = null;
        String reply = "";
        switch (cmd) {
            case 1:
                reply = ",LOID:" + loid + ",PASSWORD:" + loidPwd + ",SN:" + sn + ",SNPWD:" + snPwd;
                break;
            case 2:
                error = setLoid(line);
                break;
            case 3:
                boolean ready = !loid.isEmpty() && pppoeRoute() != null;
                regStep = ready ? Math.min(regStep + 1, 2) : 0;
                reply = ",CONNECTTYPE:GPON,LOIDSTATUS:" + (regStep == 2 ? "已注册" : "未注册")
                        + ",RECEIVEDBM:" + receiveDbm;
                break;
            case 4:
                reply = ",DATA:" + wanList(null);
                break;
            case 5:
                error = add(line.substring(line.indexOf(',') + 1));
                break;
            case 6:
                Map<String, String> wan = wan(value("WANNAME", line));
                if (wan == null) error = "链路不存在";
                else wans.remove(wan);
                break;
            case 8:
                if (wans.isEmpty()) error = "没有链路";
                else reply = ",DATA:" + wanList(status());
                break;
            case 9:
                Map<String, String> pppoe = wan(value("WANNAME", line));
                if (pppoe == null || !"PPPoE".equals(pppoe.get("IPMODE"))) error = "不是PPPoE链路";
                else reply = ",WANNAME:" + pppoe.get("WANNAME") + ",STATUS:" + status();
                break;
            case 10:
                regStep = 0;
                return;
            case 11:
                String m = value("MODE", line);
                if (m == null || !m.matches("[1-5]")) error = "模式错误";
                else mode = Integer.parseInt(m);
                reply = ",MODE:" + mode;
                break;
            case 12:
                String state = value("STATE", line);
                if (!"cat9607".equals(value("MODE", line)) || !("on".equals(state) || "off".equals(state))) {
                    error = "模式错误";
                } else {
                    catMode = "on".equals(state);
                    reply = ",MODE:cat9607,STATE:" + state;
                }
                break;
            default:
                error = "不支持的命令";
        }
        link.sendLine(head + (error == null ? ",INFO:0" + reply : ",INFO:1,MESSAGE:" + error));
    }

    private String setLoid(String line) {
        String[] keys = {"LOID", "PASSWORD", "SN", "SNPWD"};
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = value(keys[i], line);
            if (values[i] != null && values[i].length() > 24) return keys[i] + "过长";
        }
        if (values[0] != null && !values[0].equals(loid)) regStep = 0;
        if (values[0] != null) loid = values[0];
        if (values[1] != null) loidPwd = values[1];
        if (values[2] != null) sn = values[2];
        if (values[3] != null) snPwd = values[3];
        return null;
    }

    /**
     * Adds a link from its KEY:VALUE fields under a fresh name, or says why it cannot.
     */
    private String add(String fields) {
        Map<String, String> wan = new LinkedHashMap<>();
        int n = 1;
        while (wan("wan" + n) != null) n++;
        wan.put("WANNAME", "wan" + n);
        for (String field : fields.split(",")) {
            int colon = field.indexOf(':');
            if (colon > 0 && !field.startsWith("WANNAME:")) {
                wan.put(field.substring(0, colon), field.substring(colon + 1));
            }
        }
        String ipMode = String.valueOf(wan.get("IPMODE"));
        if (ipMode.equals("PPPoE") && isEmpty(wan.get("USERNAME"))) return "PPPoE用户名为空";
        if (ipMode.equals("Static") && isEmpty(wan.get("IPADDRESS"))) return "IP地址为空";
        if (!ipMode.matches("DHCP|Static|PPPoE")) return "IP模式错误";
        if (wans.size() >= 8) return "链路已满";
        wans.add(wan);
        return null;
    }

    /**
     * The links, '|' between links and ',' between fields; with a status, only name, modes and it.
     */
    private String wanList(String status) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> wan : wans) {
            Map<String, String> shown = wan;
            if (status != null) {
                shown = new LinkedHashMap<>();
                for (String key : new String[]{"WANNAME", "ROUTEMODE", "IPMODE"}) shown.put(key, wan.get(key));
                shown.put("STATUS", status);
            }
            String separator = sb.length() > 0 ? "|" : "";
            for (Map.Entry<String, String> e : shown.entrySet()) {
                sb.append(separator).append(e.getKey()).append(':').append(e.getValue());
                separator = ",";
            }
        }
        return sb.toString();
    }

    /**
     * Links come up once the ONU is registered.
     */
    private String status() {
        return regStep == 2 ? "Connected" : "Disconnected";
    }

    private Map<String, String> pppoeRoute() {
        for (Map<String, String> wan : wans) {
            if ("PPPoE".equals(wan.get("IPMODE")) && "Route".equals(wan.get("ROUTEMODE"))) return wan;
        }
        return null;
    }

    private Map<String, String> wan(String name) {
        for (Map<String, String> wan : wans) {
            if (wan.get("WANNAME").equals(name)) return wan;
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String value(String key, String line) {
        for (String field : line.split(",")) {
            if (field.startsWith(key + ":")) return field.substring(key.length() + 1);
        }
        return null;
    }
}
