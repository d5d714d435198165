/*
 * Bridges BLE indications to a blocking InputStream. The BLE callback pushes each value's bytes
 * into a thread-safe queue through readValue. The upgrade thread takes them with read, which waits
 * at most timeoutTime. available reports how many bytes are queued, which YModem polls before
 * reading.
 */
package com.brarero.upgrade.ymodem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The bytes a BLE device indicates during an upgrade, read in the order they arrived.
 */
public class BleInputStream extends InputStream {
    private final LinkedBlockingQueue<Byte> bytes = new LinkedBlockingQueue<>();
    /**
     * read never returns -1, so a silent device shows up as an exception rather than as end of
     * stream.
     */
    private int timeoutTime = 3000;//读超时，毫秒

    /**
     * Queues one indicated value.
     */
    public void readValue(byte[] value) {
        for (byte b : value) {
            // The queue is unbounded, so add never blocks the BLE callback.
            bytes.add(b);
        }
    }

    /**
     * Waits up to timeoutTime for the next byte; throws InterruptedIOException when none comes.
     */
    @Override
    public int read() throws IOException {
        Byte b;
        try {
            b = bytes.poll(timeoutTime, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // An interrupt becomes InterruptedIOException, so callers handle a single IOException
            // type.
            throw new InterruptedIOException();
        }
        if (b == null) {
            throw new InterruptedIOException("no data from the device");
        }
        // Masked to 0..255 so byte 0xFF reads as 255, not as -1, which would mean end of stream.
        return b & 0xff;
    }

    @Override
    public int available() {
        return bytes.size();
    }
}
