/*
 * Runs the whole upload synchronously on the calling thread. send reads the file into memory,
 * starts the boot loader, then drives block 0, the data blocks and the end sequence through
 * sendBlock and sendEnd; each returns an error text or null. All waits go through readByte, which
 * polls in.available every 5 ms until a deadline, and waitForC, which discards bytes until a 'C'
 * arrives. The first error stops the transfer and goes to onFail, while stream IOExceptions
 * propagate to the caller.
 */
package com.brarero.upgrade.ymodem;

import com.dalrevex.sdk.util.CalculationUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * YModem sender (CRC-16). The tester enters its boot loader on the line "upgrade" and then asks
 * for the file with 'C'. Block 0 carries the file name and size, the file follows in 1024-byte
 * blocks padded with 0x1A, each sent again on NAK or silence; EOT and an empty block 0 end it.
 */
public class YModem {
    private static final int SOH = 0x01;
    private static final int STX = 0x02;
    private static final int EOT = 0x04;
    private static final int ACK = 0x06;
    private static final int NAK = 0x15;
    private static final int CAN = 0x18;
    private static final int C = 0x43;
    private static final String UPGRADE_COMMAND = "upgrade\n";
    /**
     * One second per reply; the first 'C' after the upgrade command gets three.
     */
    private static final int TIMEOUT = 1000;//等待回复，毫秒
    /**
     * Attempts per block, and per EOT, before giving up.
     */
    private static final int MAX_ERRORS = 5;

    private final InputStream in;
    private final OutputStream out;
    private final YModemUpgradeCallBack callBack;

    public YModem(InputStream in, OutputStream out, YModemUpgradeCallBack callBack) {
        this.in = in;
        this.out = out;
        this.callBack = callBack;
    }

    /**
     * Sends the file; ends in sendFinish or onFail. A broken link throws IOException.
     */
    public void send(File file) throws IOException {
        // The whole file is read first, so a read error throws before anything reaches the device.
        byte[] data = readFile(file);
        callBack.startConnect();
        out.write(UPGRADE_COMMAND.getBytes());
        out.flush();
        if (!waitForC(3 * TIMEOUT)) {
            callBack.onFail("The device does not answer");
            return;
        }
        callBack.startSend();
        // Block 0's payload is the name, a NUL, then the size in decimal, e.g. fw.bin, NUL, 20480.
        byte[] header = (file.getName() + "\0" + data.length).getBytes();
        // A header longer than 128 bytes goes in a 1024-byte block; pad 0 fills the rest with
        // zeros.
        String error = sendBlock(0, header, header.length > 128 ? 1024 : 128, 0);
        // After acknowledging block 0, the receiver sends another 'C' before the first data block.
        if (error == null && !waitForC(TIMEOUT)) {
            error = "The device does not answer";
        }
        // Block numbers start at 1 and wrap to 0 after 255 when cast to a byte. A 2500-byte file
        // makes blocks 1, 2 and 3 carrying 1024, 1024 and 452 bytes, the last padded with 0x1A.
        for (int from = 0, number = 1; error == null && from < data.length; from += 1024, number++) {
            int to = Math.min(from + 1024, data.length);
            error = sendBlock(number, Arrays.copyOfRange(data, from, to), 1024, 0x1A);
            if (error == null) {
                // Percentage of bytes acknowledged: 2048 of 2500 gives 81. The long product keeps
                // to * 100 from overflowing int for large files.
                callBack.sendProgress((int) (to * 100L / data.length));
            }
        }
        if (error == null) {
            error = sendEnd();
        }
        if (error != null) {
            callBack.onFail(error);
        } else {
            callBack.sendFinish();
        }
    }

    /**
     * EOT until the device takes it, then the empty block 0 that closes the session.
     */
    private String sendEnd() throws IOException {
        // errors counts EOTs sent without an ACK; a NAK or silence just repeats the EOT.
        for (int errors = 0; ; errors++) {
            if (errors == MAX_ERRORS) {
                return "The device does not end the transfer";
            }
            out.write(EOT);
            out.flush();
            int answer = readByte(TIMEOUT);
            if (answer == ACK) {
                break;
            } else if (answer == CAN) {
                return "The device cancelled the upgrade";
            }
        }
        if (!waitForC(TIMEOUT)) {
            return "The device does not answer";
        }
        // An empty block 0 of 128 zero bytes tells the receiver that no more files follow.
        return sendBlock(0, new byte[0], 128, 0);
    }

    /**
     * Sends one block until ACK; returns null, or why it failed.
     */
    private String sendBlock(int number, byte[] data, int size, int pad) throws IOException {
        // Layout: start byte, block number, its complement, size payload bytes, then two CRC
        // bytes, high byte first; 133 or 1029 bytes in all.
        byte[] block = new byte[size + 5];
        // SOH marks a 128-byte payload, STX a 1024-byte one.
        block[0] = (byte) (size == 128 ? SOH : STX);
        block[1] = (byte) number;
        block[2] = (byte) ~number;
        // Padding is written first and the data copied over it, so data must be no longer than
        // size.
        Arrays.fill(block, 3, size + 3, (byte) pad);
        System.arraycopy(data, 0, block, 3, data.length);
        int crc = CalculationUtil.crc16(block, 3, size + 3);
        block[size + 3] = (byte) (crc >> 8);
        block[size + 4] = (byte) crc;
        // Any answer other than ACK or CAN resends the same block, including NAK and a timeout
        // (-1).
        for (int errors = 0; errors < MAX_ERRORS; errors++) {
            out.write(block);
            out.flush();
            int answer = readByte(TIMEOUT);
            if (answer == ACK) {
                return null;
            } else if (answer == CAN) {
                return "The device cancelled the upgrade";
            }
        }
        return "The device does not take block " + number;
    }

    private boolean waitForC(int timeout) throws IOException {
        // One deadline covers the whole wait, so stray bytes before 'C' do not extend it. Once it
        // has passed, readByte gets a zero or negative timeout and returns -1 unless a byte is
        // already queued.
        long end = System.currentTimeMillis() + timeout;
        int b;
        do {
            b = readByte((int) (end - System.currentTimeMillis()));
        } while (b >= 0 && b != C);
        return b == C;
    }

    /**
     * The next byte, or -1 when none came in time.
     */
    private int readByte(int timeout) throws IOException {
        long end = System.currentTimeMillis() + timeout;
        // Polls available every 5 ms instead of blocking in read, so this deadline applies rather
        // than the stream's own read timeout.
        while (in.available() <= 0) {
            if (System.currentTimeMillis() >= end) {
                return -1;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt aborts the transfer as an IOException.
                throw new IOException(e);
            }
        }
        int b = in.read();
        // -1 from the stream means it has ended, which is treated as a broken link rather than a
        // timeout.
        if (b < 0) {
            throw new IOException("link closed");
        }
        return b;
    }

    private static byte[] readFile(File file) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (FileInputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            // An empty file gives an empty array, so only block 0 and the end sequence are sent
            // and sendProgress is never called.
            for (int n; (n = input.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
        }
        return data.toByteArray();
    }
}
