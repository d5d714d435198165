/*
 * Builds the mode-switch line with the int mode printed in decimal, so mode 2 gives CMD:n,MODE:2.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * Switches the device mode (the number DoSwitchModeOperation works with).
 */
public class SetSwitchModeSignal extends BaseSignal {
    private int mode;

    public SetSwitchModeSignal(int mode) {
        this.mode = mode;
    }

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_SET_SWITCH_MODE.getValue() + ",MODE:" + mode;
    }
}
