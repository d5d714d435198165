/*
 * Reduces a CAT mode reply to one success flag, which SwitchModeOperation passes on to its
 * callback.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.SocketUtil;

/**
 * 切换Cat模式 reply
 */
public class SwitchCatModeReply extends CMDReplyBase {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    @Override
    public void initData(String receiveData) {
        super.initData(receiveData);
        // The MESSAGE of a failed reply is discarded; only the flag is kept.
        success = SocketUtil.parseLine(receiveData.replace("\n", "")).isSuccess();
    }
}
