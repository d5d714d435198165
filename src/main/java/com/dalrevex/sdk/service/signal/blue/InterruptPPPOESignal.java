/*
 * Builds the line that stops PPPoE: "CMD:" and the MSG_INTERRUPT_PPPOE code, with no fields.
 */
package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * Ends the running PPPoE dial-up.
 */
public class InterruptPPPOESignal extends BlueBaseSignal {

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_INTERRUPT_PPPOE.getValue();
    }
}
