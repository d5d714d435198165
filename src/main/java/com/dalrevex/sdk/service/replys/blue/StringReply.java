/*
 * Keeps the text unchanged, newline included, so handlers such as TracerouteOperation can filter
 * it by content.
 */
package com.dalrevex.sdk.service.replys.blue;

import com.dalrevex.sdk.service.replys.IReply;

/**
 * Running text of the tester: data is the line as received.
 */
public class StringReply implements IReply {
    public String data;

    @Override
    public void initData(String receiveData) {
        data = receiveData;
    }
}
