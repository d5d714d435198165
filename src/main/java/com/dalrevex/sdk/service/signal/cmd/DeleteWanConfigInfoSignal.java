/*
 * Builds the delete-WAN line from the link name of the held WanConfigInfo alone; its other
 * settings are ignored.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;

/**
 * Deletes the WAN link of the same name.
 */
public class DeleteWanConfigInfoSignal extends BaseSignal {
    private WanConfigInfo wanConfigInfo;

    public DeleteWanConfigInfoSignal(WanConfigInfo wanConfigInfo) {
        this.wanConfigInfo = wanConfigInfo;
    }

    @Override
    public String getSignal() {
        // Unlike AddWanConfigInfoSignal.field, this line does not drop a null name; it is sent as
        // WANNAME:null.
        return "CMD:" + CmdMessage.MSG_DELETE_WAN_CONFIG_INFO.getValue()
                + ",WANNAME:" + wanConfigInfo.getWanIfName();
    }
}
