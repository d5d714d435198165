/*
 * Reads the level at which the two OTDR curves are joined, after the whole frame has gone to
 * BlueReplyBase.paseData.
 */
package com.dalrevex.sdk.service.replys.otdr;

import com.dalrevex.sdk.service.replys.blue.BlueReplyBase;
import com.dalrevex.sdk.util.CalculationUtil;

/**
 * 拼接幅值reply: bytes 9..12 the level, in thousandths of a dB, at which the two curves are
 * joined (big-endian int).
 */
public class GetOtdrAttenuationReply extends BlueReplyBase {

    public int amplitude;

    @Override
    public void paseData(byte[] data) {
        super.paseData(data);
        // For example, bytes 00 00 0B B8 give 3000, which is 3 dB.
        amplitude = CalculationUtil.byteArrayToInt(new byte[]{data[9], data[10], data[11], data[12]});
    }
}
