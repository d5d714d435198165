/*
 * One shared instance wraps each running text line in a fresh StringReply; operations then match
 * the reply's data by its "CMD:n," prefix.
 */
package com.dalrevex.sdk.netty;

import com.dalrevex.sdk.service.replys.IReply;
import com.dalrevex.sdk.service.replys.blue.StringReply;

/**
 * Turns a line of running text into a StringReply.
 */
public class ResponseStringReply {
    private static final ResponseStringReply responseStringReply = new ResponseStringReply();

    public static ResponseStringReply getResponseStringReply() {
        return responseStringReply;
    }

    public IReply parseString(String value) {
        StringReply stringReply = new StringReply();
        stringReply.initData(value);
        return stringReply;
    }
}
