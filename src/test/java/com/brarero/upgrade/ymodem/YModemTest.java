/*
 * Runs YModem over in-memory streams. The receiver's answers are a fixed byte script, every byte
 * sent is captured, and the callbacks are logged as strings in heard. The tests then walk the
 * captured bytes block by block, checking framing, CRC and padding, and compare the order in which
 * the callbacks arrived.
 */
package com.brarero.upgrade.ymodem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalrevex.sdk.util.CalculationUtil;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YModemTest {
    private static final byte ACK = 0x06;
    private static final byte NAK = 0x15;
    /**
     * Callback names, progress numbers and failure messages in arrival order; send appends the
     * temp file's name last.
     */
    private final List<String> heard = new ArrayList<>();

    /** Sends a 1500-byte file to a receiver whose answers are given in order. */
    private byte[] send(byte... answers) throws IOException {
        // 1500 zero bytes: one full 1024-byte block plus 476 bytes in a second block.
        File file = File.createTempFile("fhp2-fw", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1500]);
        }
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // When the scripted answers run out, the input reads end of stream; the tests use this to
        // play a silent receiver.
        new YModem(new ByteArrayInputStream(answers), sent, new YModemUpgradeCallBack() {
            public void startConnect() {
                heard.add("connect");
            }

            public void startSend() {
                heard.add("send");
            }

            public void sendProgress(int value) {
                heard.add(String.valueOf(value));
            }

            public void sendFinish() {
                heard.add("finish");
            }

            public void onFail(String msg) {
                heard.add(msg);
            }
        }).send(file);
        heard.add(file.getName());
        return sent.toByteArray();
    }

    /** The block at offset at: SOH/STX, number, its complement, data, then its CRC-16. */
    private static byte[] block(byte[] sent, int at, int type, int number) {
        // Type 1 is a 128-byte block and anything else is 1024 bytes, so each block spans 3 + size
        // + 2 bytes: 133 or 1029.
        int size = type == 1 ? 128 : 1024;
        assertEquals(type, sent[at]);
        assertEquals((byte) number, sent[at + 1]);
        assertEquals((byte) ~number, sent[at + 2]);
        // The CRC covers only the data bytes and is sent high byte first.
        int crc = CalculationUtil.crc16(sent, at + 3, at + 3 + size);
        assertEquals((byte) (crc >> 8), sent[at + 3 + size]);
        assertEquals((byte) crc, sent[at + 4 + size]);
        return Arrays.copyOfRange(sent, at + 3, at + 3 + size);
    }

    @Test
    public void blocksPaddingCrcAndEnd() throws IOException {
        // Pins crc16 to the standard check value for "123456789".
        assertEquals(0x31C3, CalculationUtil.crc16("123456789".getBytes(), 0, 9));
        // block 1 is refused once, and the first EOT, as receivers do
        byte[] sent = send((byte) 'C', ACK, (byte) 'C', NAK, ACK, ACK, NAK, ACK, (byte) 'C', ACK);
        String name = heard.remove(heard.size() - 1);
        // Progress 68 comes after block 1, since 1024 of 1500 bytes is 68.27 %; 100 follows block
        // 2.
        assertEquals(List.of("connect", "send", "68", "100", "finish"), heard);

        // The 8-byte text "upgrade" plus a newline comes before the header block at offset 8.
        assertEquals("upgrade\n", new String(sent, 0, 8, StandardCharsets.US_ASCII));
        byte[] header = block(sent, 8, 1, 0);
        // The header data holds the file name, a NUL, the size 1500 in decimal, and then zeros up
        // to 128 bytes.
        assertEquals(name + "\0" + "1500", new String(header, 0, name.length() + 5, StandardCharsets.US_ASCII));
        assertArrayEquals(new byte[128 - name.length() - 5], Arrays.copyOfRange(header, name.length() + 5, 128));
        // The first data block starts after the 8-byte prefix and the 133-byte header; the refused
        // copy and its resend sit back to back and must match.
        int at = 8 + 133;
        assertArrayEquals(block(sent, at, 2, 1), block(sent, at + 1029, 2, 1));
        byte[] last = block(sent, at + 2 * 1029, 2, 2);
        // Block 2 holds 1500 - 1024 = 476 data bytes, then 548 bytes of 0x1A.
        byte[] pad = new byte[1024 - 476];
        Arrays.fill(pad, (byte) 0x1A);
        assertArrayEquals(pad, Arrays.copyOfRange(last, 476, 1024));
        // After the three 1029-byte blocks come two EOT bytes, because the first EOT was refused,
        // then an all-zero block 0 that ends the session.
        at += 3 * 1029;
        assertEquals(4, sent[at]);
        assertEquals(4, sent[at + 1]);
        assertArrayEquals(new byte[128], block(sent, at + 2, 1, 0));
        assertEquals(at + 2 + 133, sent.length);
    }

    @Test
    public void cancelOrSilenceFails() throws IOException {
        // The cancel byte after 'C' stops the send with the cancel message.
        send((byte) 'C', (byte) 0x18);
        assertEquals(List.of("connect", "send", "The device cancelled the upgrade"), heard.subList(0, 3));
        heard.clear();
        // no answer to block 1: sent five times, then given up
        assertEquals(8 + 133 + 5 * 1029, send((byte) 'C', ACK, (byte) 'C').length);
        // The five tries of block 1 follow the 141 bytes of prefix and header, and the failure
        // message names the block.
        assertEquals(List.of("connect", "send", "The device does not take block 1"), heard.subList(0, 3));
    }
}
