/*
 * Builds the ping line, with the target given at construction sent unchanged as its ADDRESS field.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

public class PingSignal extends BaseSignal {
    private String address;

    public PingSignal(String address) {
        this.address = address;
    }

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_PING.getValue() + ",ADDRESS:" + address;
    }
}
