/*
 * Builds the read line "CMD:" plus the MSG_GET_LOID_INFO code, with no fields.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

public class GetLoIdInfoSignal extends BaseSignal {

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_GET_LOID_INFO.getValue();
    }
}
