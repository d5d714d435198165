/*
 * Builds the CAT mode line from two strings passed through unchanged. Nothing here limits state to
 * on or off, and a null value becomes the text "null".
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * Turns a CAT mode of the tester on or off, e.g. "CMD:12,MODE:cat9607,STATE:on".
 */
public class SwitchCatModeSignal extends BaseSignal {
    private String mode;
    private String state;

    public SwitchCatModeSignal(String mode, String state) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_SWITCH_CAT_MODE.getValue() + ",MODE:" + mode + ",STATE:" + state;
    }
}
