package com.dalrevex.sdk.util;

public class OTDRUtil {

    public static float getDSP(long d1, long s2, long t3) {
        return (float) ((d1 / ((2L * s2 * t3) * Math.pow(10, 6))) * 10000);
    }

    public static float getValue(int d1) {
        return (65535 - d1) / 1000f;
    }

}
