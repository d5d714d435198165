/*
 * Parses the text reply to adding a broadband connection. The line is stripped of newlines and
 * parsed by SocketUtil into a RetObject, and errMsg turns its success flag into an add-succeeded
 * or add-failed message.
 */
package com.dalrevex.sdk.service.replys.cmd;

import android.text.TextUtils;

import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.SocketUtil;

/**
 * 添加宽带连接 reply
 */

public class AddWanConfigInfoReply extends CMDReplyBase {
    /**
     * 返回数据
     */
    private String data;
    /**
     * 响应对象
     */
    private RetObject retObject;

    public RetObject getRetObject() {
        return retObject;
    }

    @Override
    public void initData(String receiveData) {
        super.initData(receiveData);
        if (!TextUtils.isEmpty(receiveData)) {
            receiveData = receiveData.replace("\n", "");//去掉换行符
            retObject = SocketUtil.parseLine(receiveData);
        }


        // data keeps the newline-stripped text, or the null or empty input as given when parsing
        // was skipped.
        this.data = receiveData;

    }

    public String getData() {
        return data;
    }

    @Override
    public String errMsg() {
        // A null retObject, left by empty input, counts as failure.
        if (retObject != null && retObject.isSuccess()) {
            return "添加成功";
        } else {
            return "添加失败";
        }
    }
}
