/*
 * Converts OTDR figures: the sample spacing from light speed, index and sample rate, and a raw
 * 16-bit sample to a descending value.
 */
package com.dalrevex.sdk.util;

public class OTDRUtil {

    public static float getDSP(long lightSpeed, long indexTimes10000, long sampleRateMhz) {
        return (float) ((lightSpeed / ((2L * indexTimes10000 * sampleRateMhz) * Math.pow(10, 6))) * 10000);
    }

    public static float getValue(int sample) {
        return (65535 - sample) / 1000f;
    }

}
