/*
 * Builds the stop line "CMD:" plus the MSG_INTERRUPT_TRACEROUTE code, with no fields.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

public class InterruptTracerouteSignal extends BaseSignal {

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_INTERRUPT_TRACEROUTE.getValue();
    }
}
