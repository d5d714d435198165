/*
 * Rebuilds binary OTDR frames from chunks split anywhere: putData appends, and paseData finds a
 * frame head, reads the frame length and waits until the whole frame is buffered. It then cuts the
 * frame off, builds the reply class its op picks and lets the reply parse the frame. Every path
 * ends in keep, which leaves only the unread tail in the buffer. All methods lock the single
 * shared instance.
 */
package com.dalrevex.sdk.bluetooth;

import com.dalrevex.sdk.service.replys.blue.BlueReplyBase;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrAttenuationReply;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrCalulationResultDataReply;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrLinkTypeReply;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrResultRawDataReply;
import com.dalrevex.sdk.util.CalculationUtil;

import java.io.ByteArrayOutputStream;

/**
 * Collects binary chunks and cuts them into frames: 0x30 0x01 op, the frame length (4 bytes,
 * big-endian), the check (2 bytes), the payload. The op picks the reply class.
 */
public class ByteManager2 {
    private static final ByteManager2 byteManager = new ByteManager2();
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public static ByteManager2 getByteManager() {
        return byteManager;
    }

    public synchronized void putData(byte[] data) {
        buffer.write(data, 0, data.length);
    }

    /**
     * Whether a frame has begun and not yet ended.
     */
    public synchronized boolean hasPartialFrame() {
        return buffer.size() > 0;
    }

    /**
     * The reply of the next complete frame, or null when none is complete. Bytes before a frame
     * head, and frames of an unknown op, are dropped.
     */
    public synchronized BlueReplyBase paseData() {
        while (true) {
            byte[] bytes = buffer.toByteArray();
            int start = 0;
            // Scans for the head 0x30 0x01. A 0x30 that is the very last byte is also kept as a
            // possible head whose second byte has not arrived yet.
            while (start < bytes.length && !(bytes[start] == 0x30
                    && (start + 1 == bytes.length || bytes[start + 1] == 0x01))) start++;
            // The 9-byte header (head, op, length, check) is not complete yet. Junk before start
            // is dropped, and with no head at all the buffer is emptied.
            if (start + 9 > bytes.length) {
                keep(bytes, start);
                return null;
            }
            // Bytes 3 to 6 give the length of the whole frame, header included.
            int size = CalculationUtil.byteArrayToInt(new byte[]{bytes[start + 3], bytes[start + 4],
                    bytes[start + 5], bytes[start + 6]});
            // A length below the header size, negative included, cannot be a frame: only this head
            // byte is skipped and the scan runs again.
            if (size < 9) {
                keep(bytes, start + 1);
                continue;
            }
            // The frame has not fully arrived, so it is kept from its head and paseData waits for
            // more bytes.
            if (start + size > bytes.length) {
                keep(bytes, start);
                return null;
            }
            // Example: one junk byte followed by an 11-byte frame gives 12 bytes, start 1 and size
            // 11; 1 + 11 = 12 fits, and the buffer ends up empty.
            byte[] frame = new byte[size];
            System.arraycopy(bytes, start, frame, 0, size);
            keep(bytes, start + size);
            // frame[2] is the op. A frame of an unknown op is consumed anyway, and the loop looks
            // for the next frame.
            BlueReplyBase reply = newReply(frame[2]);
            if (reply != null) {
                reply.paseData(frame);
                return reply;
            }
        }
    }

    private void keep(byte[] bytes, int from) {
        buffer.reset();
        if (from < bytes.length) buffer.write(bytes, from, bytes.length - from);
    }

    /**
     * The op byte arrives sign-extended, so only 0 to 4 map to a reply; ops 2 and 3 share one
     * reply class.
     */
    private BlueReplyBase newReply(int op) {
        switch (op) {
            case 0:
                return new GetOtdrLinkTypeReply();
            case 1:
                return new GetOtdrCalulationResultDataReply();
            case 2:
            case 3:
                return new GetOtdrResultRawDataReply();
            case 4:
                return new GetOtdrAttenuationReply();
            default:
                return null;
        }
    }
}
