/*
 * Builds the stop line from the MSG_INTERRUPT_SPEEDTEST code alone, so the same signal serves both
 * kinds of speed test.
 */
package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * Ends the speed test the tester is running (HTTP or 105); answered with one line.
 */
public class InterruptSpeedSignal extends BlueBaseSignal {

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_INTERRUPT_SPEEDTEST.getValue();
    }
}
