/*
 * Keeps the parsed success flag and message of a set-LoID reply, so a caller can read the tester's
 * reason when the set fails.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.SocketUtil;

/**
 * 设置LoID reply
 */
public class SetLoIdInfoReply extends CMDReplyBase {

    private RetObject retObject;

    public RetObject getRetObject() {
        return retObject;
    }

    @Override
    public void initData(String receiveData) {
        super.initData(receiveData);
        // The RetObject is always set here, whether the tester answered with success or failure.
        retObject = SocketUtil.parseLine(receiveData.replace("\n", ""));
    }

}
