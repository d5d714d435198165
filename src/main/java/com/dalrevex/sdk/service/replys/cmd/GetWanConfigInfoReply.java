/*
 * Pulls the raw WAN list out of a config reply and leaves the splitting to others; parseData is
 * static so the EXT replies reuse it.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * WAN配置 reply: "CMD:4,INFO:0,DATA:WANNAME:wan1,ROUTEMODE:Route,...|WANNAME:wan2,..."
 */
public class GetWanConfigInfoReply extends CMDReplyBase {
    /**
     * The WAN list after "DATA:" ("" when there is none), null when the reply has no DATA.
     */
    private String data;

    public String getData() {
        return data;
    }

    @Override
    public void initData(String receiveData) {
        super.initData(receiveData);
        data = parseData(receiveData);
    }

    /**
     * Everything after "DATA:" (the body comes last and may hold commas), or null.
     */
    public static String parseData(String line) {
        int i = line.indexOf(",DATA:");
        // i + 6 skips the six characters of ",DATA:": "CMD:4,INFO:0,DATA:WANNAME:wan1" gives
        // "WANNAME:wan1", and newlines are removed only from that part.
        return i < 0 ? null : line.substring(i + 6).replace("\n", "");
    }
}
