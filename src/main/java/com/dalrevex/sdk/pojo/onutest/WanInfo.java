/*
 * Wraps the list of link states built by NewGetWanStatusReply; the list is stored as given and
 * returned as the same reference.
 */
package com.dalrevex.sdk.pojo.onutest;

import java.util.List;

/**
 * The WAN links the ONU reports with their state.
 */
public class WanInfo {
    private List<ConnectWanInfo> connectWanInfos;

    public WanInfo(List<ConnectWanInfo> connectWanInfos) {
        this.connectWanInfos = connectWanInfos;
    }

    public List<ConnectWanInfo> getConnectWanInfos() {
        return connectWanInfos;
    }
}
