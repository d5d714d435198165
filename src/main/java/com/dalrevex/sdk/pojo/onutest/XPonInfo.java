/*
 * Read-only holder for the PON state, every field kept as text. GetXPonInfoReply builds it from
 * the CONNECTTYPE, LOIDSTATUS and RECEIVEDBM keys only when the reply reports success, so
 * receiveDbm is a string such as "-18.52", not a number.
 */
package com.dalrevex.sdk.pojo.onutest;

/**
 * PON state of the ONU: connection type, registration state of the LoID and received power.
 */
public class XPonInfo {
    private String connectType;
    private String loidStatus;
    private String receiveDbm;

    public XPonInfo(String connectType, String loidStatus, String receiveDbm) {
        this.connectType = connectType;
        this.loidStatus = loidStatus;
        this.receiveDbm = receiveDbm;
    }

    public String getConnectType() {
        return connectType;
    }

    public String getLoidStatus() {
        return loidStatus;
    }

    public String getReceiveDbm() {
        return receiveDbm;
    }
}
