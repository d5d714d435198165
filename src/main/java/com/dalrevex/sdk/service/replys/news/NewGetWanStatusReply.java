/*
 * Turns the EXT link state reply into a WanInfo, or into a reason string when the tester reports
 * failure. On failure only info is set; on success data holds the raw list and wanInfo holds one
 * ConnectWanInfo for each entry that names a link.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.dalrevex.sdk.pojo.onutest.WanInfo;
import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.service.replys.cmd.GetWanConfigInfoReply;
import com.dalrevex.sdk.util.CommonUtil;
import com.dalrevex.sdk.util.SocketUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * WAN链路状态 reply: "EXT:8,INFO:0,DATA:WANNAME:wan1,ROUTEMODE:Route,IPMODE:PPPoE,STATUS:..|..."
 */
public class NewGetWanStatusReply extends CMDReplyBase {
    /**
     * Why there is no link state (the MESSAGE of a failed reply), null on success.
     */
    public String info;
    /**
     * Null when the reply failed; on success it holds a list, which may be empty.
     */
    public WanInfo wanInfo;
    public String data;

    @Override
    public void initData(String receiveData) {
        super.initData(receiveData);
        RetObject retObject = SocketUtil.parseLine(receiveData.replace("\n", ""));
        if (!retObject.isSuccess()) {
            // When the failed reply carries no MESSAGE, a fixed text is used instead, so info is
            // never null after a failure.
            info = retObject.getMessage() == null ? "没有链路" : retObject.getMessage();
            return;
        }
        data = GetWanConfigInfoReply.parseData(receiveData);
        List<ConnectWanInfo> connectWanInfos = new ArrayList<>();
        // The bar is escaped because split takes a regex. "WANNAME:wan1,...|WANNAME:wan2,..."
        // gives two entries, and a reply with no DATA splits "" into one empty entry.
        for (String s : (data == null ? "" : data).split("\\|")) {
            // Entries with no WANNAME are skipped, so the empty entry leaves the list empty.
            if (CommonUtil.getValue("WANNAME", s) == null) continue;
            connectWanInfos.add(new ConnectWanInfo(CommonUtil.getValue("WANNAME", s),
                    CommonUtil.getValue("IPMODE", s), CommonUtil.getValue("ROUTEMODE", s)));
        }
        wanInfo = new WanInfo(connectWanInfos);
    }
}
