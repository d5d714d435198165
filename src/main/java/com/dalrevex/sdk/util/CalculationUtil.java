/*
 * Converts big-endian bytes to short, int and float, and computes a CRC-16 over a slice of a
 * frame.
 */
package com.dalrevex.sdk.util;

/**
 * Big-endian numbers of the tester's binary frames.
 */
public class CalculationUtil {

    public static short bytesToShort(byte hi, byte lo) {
        // Bytes are masked first so that a negative lo byte cannot spread sign bits; 0x80 0x00
        // gives -32768.
        return (short) (((hi & 0xff) << 8) | (lo & 0xff));
    }

    public static int byteArrayToInt(byte[] b) {
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    public static float byteTofloat(byte[] b) {
        return Float.intBitsToFloat(byteArrayToInt(b));
    }

    /**
     * CRC-16 (polynomial 0x1021, initial value 0) of data[from, to).
     */
    public static int crc16(byte[] data, int from, int to) {
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= (data[i] & 0xff) << 8;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // Shifting in an int leaves bits above bit 15, which the mask drops.
        return crc & 0xffff;
    }
}
