/*
 * Builds the DHCP start line: "CMD:" and the MSG_DHCP_START code, with no further fields.
 */
package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * Starts DHCP on the tester; its output comes back as running text.
 */
public class DHCP102Signal extends BlueBaseSignal {

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_DHCP_START.getValue();
    }
}
