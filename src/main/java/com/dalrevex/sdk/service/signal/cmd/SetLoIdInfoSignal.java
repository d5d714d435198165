/*
 * Builds the LoId write line from a LoIdInfo, reusing AddWanConfigInfoSignal.field so that null
 * fields are left out.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.pojo.onutest.LoIdInfo;

/**
 * Writes the fields of loIdInfo that are set; the tester keeps the others.
 */
public class SetLoIdInfoSignal extends BaseSignal {
    private LoIdInfo loIdInfo;

    public SetLoIdInfoSignal(LoIdInfo loIdInfo) {
        this.loIdInfo = loIdInfo;
    }

    @Override
    public String getSignal() {
        // For example, if only the LoId is set, to abc, the line is CMD:n,LOID:abc. If every field
        // is null, the line is just CMD:n.
        return "CMD:" + CmdMessage.MSG_SET_LOID_INFO.getValue()
                + AddWanConfigInfoSignal.field("LOID", loIdInfo.getLoId())
                + AddWanConfigInfoSignal.field("PASSWORD", loIdInfo.getPassword())
                + AddWanConfigInfoSignal.field("SN", loIdInfo.getOnuSn())
                + AddWanConfigInfoSignal.field("SNPWD", loIdInfo.getSnPwd());
    }
}
