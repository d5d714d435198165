/*
 * Builds the traceroute line, with the host given at construction sent unchanged as its ADDRESS
 * field.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

public class TracerouteSignal extends BaseSignal {
    private String host;

    public TracerouteSignal(String host) {
        this.host = host;
    }

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_TRACEROUTE_GET.getValue() + ",ADDRESS:" + host;
    }
}
