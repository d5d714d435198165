/*
 * Builds the clear line: "CMD:" and the MSG_CLEAR code, with no fields.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

public class ClearSignal extends BaseSignal {

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_CLEAR.getValue();
    }
}
