/*
 * Takes only the STATUS value from the cleaned line; INFO is not checked here, so a failed reply
 * is not marked as one.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * PPPoE拨号状态 reply: "EXT:9,INFO:0,WANNAME:wan1,STATUS:Connected"
 */
public class NewGetPPPoeStatusReply extends CMDReplyBase {
    public String status;

    @Override
    public void initData(String receiveData) {
        super.initData(receiveData);
        status = CommonUtil.getValue("STATUS", receiveData.replace("\n", ""));
    }
}
