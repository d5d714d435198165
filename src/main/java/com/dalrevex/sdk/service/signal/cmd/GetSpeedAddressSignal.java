/*
 * Builds CMD:n,ADDRESS:address from the server address given at construction. The address is
 * passed through unchanged, and nothing here checks its form.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * Asks the tester to fetch a test address from the server at address; the server's JSON comes
 * back after "DATA:" (GetSpeedAddressReply).
 */
public class GetSpeedAddressSignal extends BaseSignal {
    private String address;

    public GetSpeedAddressSignal(String address) {
        this.address = address;
    }

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_GET_SPEED_ADDRESS.getValue() + ",ADDRESS:" + address;
    }
}
