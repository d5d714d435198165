/*
 * Stores the raw line before subclasses parse it; errMsg returns an empty string unless a subclass
 * overrides it.
 */
package com.dalrevex.sdk.service.replys;

/**
 * Base of the replies to CMD/EXT signals; keeps the received line.
 */
public class CMDReplyBase implements IReply {
    protected String receiveData;

    @Override
    public void initData(String receiveData) {
        this.receiveData = receiveData;
    }

    public String errMsg() {
        return "";
    }
}
