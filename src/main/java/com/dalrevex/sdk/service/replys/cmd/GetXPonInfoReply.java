/*
 * Parses a PON state reply into an XPonInfo, built only when SocketUtil.parseLine reports success.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.CommonUtil;
import com.dalrevex.sdk.util.SocketUtil;

/**
 * PON状态 reply: "CMD:3,INFO:0,CONNECTTYPE:GPON,LOIDSTATUS:已注册,RECEIVEDBM:-18.52"
 */
public class GetXPonInfoReply extends CMDReplyBase {
    /**
     * Null when the tester answered with a failure.
     */
    private XPonInfo xPonInfo;

    public XPonInfo getxPonInfo() {
        return xPonInfo;
    }

    @Override
    public void initData(String receiveData) {
        super.initData(receiveData);
        // Newlines are removed after the base class stores the raw line, so a trailing newline
        // cannot end up inside the RECEIVEDBM value.
        receiveData = receiveData.replace("\n", "");
        if (SocketUtil.parseLine(receiveData).isSuccess()) {
            // The three values are read from the cleaned line in constructor order: connect type,
            // LoID state, then received power.
            xPonInfo = new XPonInfo(CommonUtil.getValue("CONNECTTYPE", receiveData),
                    CommonUtil.getValue("LOIDSTATUS", receiveData),
                    CommonUtil.getValue("RECEIVEDBM", receiveData));
        }
    }
}
