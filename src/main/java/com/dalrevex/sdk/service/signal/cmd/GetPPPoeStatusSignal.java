/*
 * Builds the PPPoE status query, sending desc as the WANNAME field. A null desc goes out as the
 * text "null".
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * Asks the dial state of the PPPoE link named desc.
 */
public class GetPPPoeStatusSignal extends BaseSignal {
    private String desc;

    public GetPPPoeStatusSignal(String desc) {
        this.desc = desc;
    }

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_GET_PPPOE_STATUS.getValue() + ",WANNAME:" + desc;
    }
}
