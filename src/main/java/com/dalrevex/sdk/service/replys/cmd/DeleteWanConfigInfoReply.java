/*
 * Parses the text reply to deleting a broadband connection. Newlines are stripped and SocketUtil
 * turns the line into a RetObject, whose success flag errMsg maps to a delete message.
 */
package com.dalrevex.sdk.service.replys.cmd;

import android.text.TextUtils;

import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.SocketUtil;

/**
 * 删除宽带连接 reply
 */

public class DeleteWanConfigInfoReply extends CMDReplyBase {

    private RetObject retObject;

    public RetObject getRetObject() {
        return retObject;
    }

    @Override
    public void initData(String receiveData) {
        super.initData(receiveData);
        // Null or empty input leaves retObject null, which errMsg reports as failure.
        if (TextUtils.isEmpty(receiveData)) {
            return;
        }
        receiveData = receiveData.replace("\n", "");//去掉换行符
        retObject = SocketUtil.parseLine(receiveData);


    }

    @Override
    public String errMsg() {
        // Failure covers both a missing RetObject and one that reports no success.
        if (retObject != null && retObject.isSuccess()) {
            return "删除成功";
        } else {
            return "删除失败";
        }
    }

}
