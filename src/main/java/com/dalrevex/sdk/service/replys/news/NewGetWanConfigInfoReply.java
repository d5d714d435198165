/*
 * Turns the EXT WAN config reply into a list of WanConfigInfo, reusing the DATA extraction of
 * GetWanConfigInfoReply and the list parser of DoSwitchModeOperation.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.operation.DoSwitchModeOperation;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.service.replys.cmd.GetWanConfigInfoReply;

import java.util.List;

/**
 * WAN配置 reply of the EXT path, parsed into the links.
 */
public class NewGetWanConfigInfoReply extends CMDReplyBase {

    private List<WanConfigInfo> wanConfigInfos;

    public List<WanConfigInfo> getWanConfigInfos() {
        return wanConfigInfos;
    }

    @Override
    public void initData(String receiveData) {
        super.initData(receiveData);
        String data = GetWanConfigInfoReply.parseData(receiveData);
        // A reply with no DATA is passed on as an empty string, so the parser never receives null.
        wanConfigInfos = DoSwitchModeOperation.parseToWanConfigInfo(data == null ? "" : data);
    }
}
