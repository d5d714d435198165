/*
 * Turns one WanConfigInfo into the add-WAN line, with one KEY:value field per setting. The static
 * field helper drops null values, so only the settings that are set are sent. SetLoIdInfoSignal
 * reuses the same helper.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;

/**
 * Adds one WAN link; the keys are those of the WAN list (DoSwitchModeOperation.parseToWanConfigInfo).
 */
public class AddWanConfigInfoSignal extends BaseSignal {
    private WanConfigInfo w;

    public AddWanConfigInfoSignal(WanConfigInfo w) {
        this.w = w;
    }

    /**
     * ",KEY:value", or nothing when value is null.
     */
    static String field(String key, String value) {
        // An empty string is not null, so it still yields ",KEY:".
        return value == null ? "" : "," + key + ":" + value;
    }

    @Override
    public String getSignal() {
        // PORTMAP is a bit mask: 1 for port 1, 2 for port 2, 4 for port 3, 8 for port 4.
        int portMap = (w.isBindPort1() ? 1 : 0) + (w.isBindPort2() ? 2 : 0)
                + (w.isBindPort3() ? 4 : 0) + (w.isBindPort4() ? 8 : 0);
        // The two boolean fields always go out as 1 or 0, and PORTMAP is always present because
        // neither can be null. For example, ports 1 and 3 bound give PORTMAP:5, and no bound port
        // gives PORTMAP:0.
        return "CMD:" + CmdMessage.MSG_ADD_WAN_CONFIG_INFO.getValue()
                + field("WANNAME", w.getWanIfName()) + field("ROUTEMODE", w.getRouteModel())
                + field("IPMODE", w.getIpMode()) + field("ROUTESERVICETYPE", w.getServiceType())
                + field("ENABLENAT", w.isNat() ? "1" : "0")
                + field("ENABLEVLAN", w.isVlanEnable() ? "1" : "0")
                + field("VLANID", w.getVlanId()) + field("8021P", w.getVlan8021p())
                + field("IPVER", w.getIpver()) + field("IPADDRESS", w.getIpaddress())
                + field("MASK", w.getMask()) + field("NETGATE", w.getGate())
                + field("DNS", w.getDns()) + field("BACKDNS", w.getBackDns())
                + field("USERNAME", w.getUserName()) + field("PASSWORD", w.getPassword())
                + field("SERVERNAME", w.getServerName()) + field("PORTMAP", String.valueOf(portMap));
    }
}
