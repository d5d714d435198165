/*
 * Builds the request line "CMD:" plus the MSG_GET_XPON_INFO code, with no fields.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

public class GetXPonInfoSignal extends BaseSignal {

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_GET_XPON_INFO.getValue();
    }
}
