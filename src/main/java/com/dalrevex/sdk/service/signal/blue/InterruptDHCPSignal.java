/*
 * Builds the line that stops DHCP: "CMD:" and the MSG_INTERRUPT_DHCP code, with no fields.
 */
package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * Ends the running DHCP.
 */
public class InterruptDHCPSignal extends BlueBaseSignal {

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_INTERRUPT_DHCP.getValue();
    }
}
