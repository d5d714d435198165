/*
 * Decodes the raw OTDR sample frame. The bytes from offset 9 up to the smaller of dataSize and the
 * array length become signed 16-bit samples, high byte first, stored in events.
 */
package com.dalrevex.sdk.service.replys.otdr;

import com.dalrevex.sdk.service.replys.blue.BlueReplyBase;
import com.dalrevex.sdk.util.LogcatUtil;

/**
 * 原始测量数据reply
 */

public class GetOtdrResultRawDataReply extends BlueReplyBase {


    public short[] events;

    @Override
    public void paseData(byte[] data) {
        super.paseData(data);
        // The length is clamped at 0, so a frame of 9 bytes or fewer gives an empty events array.
        // For example, dataSize 1009 with a long enough array gives 1000 bytes and 500 samples.
        int eventLength = Math.max(0, Math.min(dataSize, data.length) - 9);
        byte[] eventData = new byte[eventLength];
        LogcatUtil.d("数据长度；" + eventData.length);
        System.arraycopy(data, 9, eventData, 0, eventData.length);
        events = new short[eventData.length / 2];
        int p = 0;
        for (int i = 0; i < eventData.length; i++) {
            if ((i + 1) % 2 == 0) {
                // The high byte keeps its sign and the low byte is masked to 0–255. An odd
                // trailing byte is dropped.
                events[p] = (short) (eventData[i - 1] << 8 | (eventData[i] & 0xff));
                p++;
            }
        }
    }
}
