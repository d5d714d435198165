/*
 * Parses a LoID query reply into a LoIdInfo, but only when SocketUtil.parseLine reports success.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.CommonUtil;
import com.dalrevex.sdk.util.SocketUtil;

/**
 * 获取LoID信息 reply: "CMD:1,INFO:0,LOID:..,PASSWORD:..,SN:..,SNPWD:.."
 */
public class GetLoIdInfoReply extends CMDReplyBase {
    /**
     * Null when the tester answered with a failure.
     */
    private LoIdInfo loIdInfo;

    public LoIdInfo getLoIdInfo() {
        return loIdInfo;
    }

    @Override
    public void initData(String receiveData) {
        super.initData(receiveData);
        // Newlines are removed only after the base class has stored the raw line, so receiveData
        // there keeps them while parsing sees a single line.
        receiveData = receiveData.replace("\n", "");
        if (!SocketUtil.parseLine(receiveData).isSuccess()) {
            return;
        }
        loIdInfo = new LoIdInfo();
        // Each field takes CommonUtil.getValue of its key from the cleaned line; the keys are
        // LOID, PASSWORD, SN and SNPWD.
        loIdInfo.setLoId(CommonUtil.getValue("LOID", receiveData));
        loIdInfo.setPassword(CommonUtil.getValue("PASSWORD", receiveData));
        loIdInfo.setOnuSn(CommonUtil.getValue("SN", receiveData));
        loIdInfo.setSnPwd(CommonUtil.getValue("SNPWD", receiveData));
    }
}
