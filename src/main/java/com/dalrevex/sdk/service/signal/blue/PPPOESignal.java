/*
 * Builds the PPPoE start line from an account and a password, both fixed at construction.
 */
package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * Starts a PPPoE dial-up on the tester; its output comes back as running text.
 */
public class PPPOESignal extends BlueBaseSignal {
    private String account;
    private String password;

    public PPPOESignal(String account, String password) {
        this.account = account;
        this.password = password;
    }

    @Override
    public String getSignal() {
        // Both values are appended as they are, and a null one becomes the text "null".
        return "CMD:" + CmdMessage.MSG_PPPOE_START.getValue() + ",ACCOUNT:" + account + ",PASSWORD:" + password;
    }
}
