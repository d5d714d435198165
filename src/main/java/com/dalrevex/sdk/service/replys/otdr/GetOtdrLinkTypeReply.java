/*
 * Parses a far-end state reply into three public fields, read from fixed offsets after
 * BlueReplyBase.paseData has seen the frame.
 */
package com.dalrevex.sdk.service.replys.otdr;

import com.dalrevex.sdk.service.replys.blue.BlueReplyBase;
import com.dalrevex.sdk.util.CalculationUtil;

/**
 * 末端状态reply: byte 9 the state code, 10..13 the distance to the far end in centimetres,
 * 14..15 the link loss in hundredths of a dB (big-endian, unsigned).
 */
public class GetOtdrLinkTypeReply extends BlueReplyBase {

    public int type;
    public double distance;
    public double loss;

    @Override
    public void paseData(byte[] data) {
        super.paseData(data);
        type = data[9] & 0xff;
        // Dividing by 100.0 turns centimetres into metres, so 00 00 30 39 (12345) gives 123.45.
        distance = CalculationUtil.byteArrayToInt(new byte[]{data[10], data[11], data[12], data[13]}) / 100.0;
        // Masking with 0xffff undoes the sign of the short, so FF FF gives 655.35 rather than
        // -0.01.
        loss = (CalculationUtil.bytesToShort(data[14], data[15]) & 0xffff) / 100.0;
    }
}
