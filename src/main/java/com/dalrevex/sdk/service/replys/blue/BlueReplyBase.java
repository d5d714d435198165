/*
 * Reads the header of a binary frame and checks the payload CRC; initData does nothing, so only
 * paseData fills the fields.
 */
package com.dalrevex.sdk.service.replys.blue;

import com.dalrevex.sdk.service.replys.IReply;
import com.dalrevex.sdk.util.CalculationUtil;

/**
 * Base of the tester's own replies. A binary frame is 0x30 0x01 op, the frame length (4 bytes,
 * big-endian), a CRC-16 of the payload (2 bytes), then the payload from byte 9.
 */
public class BlueReplyBase implements IReply {
    protected byte[] data;
    protected int dataSize;
    /**
     * True until paseData runs, so a reply that was never parsed reports success.
     */
    private boolean checkOk = true;

    @Override
    public void initData(String receiveData) {
    }

    public void paseData(byte[] data) {
        this.data = data;
        // data must hold at least nine bytes, or the header indexing throws.
        dataSize = CalculationUtil.byteArrayToInt(new byte[]{data[3], data[4], data[5], data[6]});
        int crc = ((data[7] & 0xff) << 8) | (data[8] & 0xff);
        // Math.min caps the stated size at the array length before it goes to crc16.
        checkOk = crc == CalculationUtil.crc16(data, 9, Math.min(dataSize, data.length));
    }

    /**
     * For a binary frame: whether its check passed.
     */
    public boolean isSuccess() {
        return checkOk;
    }
}
