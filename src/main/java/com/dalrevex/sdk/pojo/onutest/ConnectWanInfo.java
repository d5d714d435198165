/*
 * Read-only holder for one link's reported state, filled by NewGetWanStatusReply from the WANNAME,
 * IPMODE and ROUTEMODE values of each link entry.
 */
package com.dalrevex.sdk.pojo.onutest;

/**
 * State of one WAN link: its name (desc), IP mode and route mode.
 */
public class ConnectWanInfo {
    private String desc;
    private String ipModel;
    private String realRouteModel;

    public ConnectWanInfo(String desc, String ipModel, String realRouteModel) {
        this.desc = desc;
        this.ipModel = ipModel;
        this.realRouteModel = realRouteModel;
    }

    public String getDesc() {
        return desc;
    }

    public String getIpModel() {
        return ipModel;
    }

    public String getRealRouteModel() {
        return realRouteModel;
    }
}
