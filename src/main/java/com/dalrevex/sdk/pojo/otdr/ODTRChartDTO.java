/*
 * Holds one curve point whose x can be reset later, while y is fixed.
 */
package com.dalrevex.sdk.pojo.otdr;

/**
 * One point of an OTDR curve: x (a sample index until a screen sets a distance) and the level y
 * in dB. The tester's raw sample is 65535 - y * 1000.
 */
public class ODTRChartDTO {
    private float x;
    private final float y;

    public ODTRChartDTO(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    /**
     * Rounds back to the raw sample: y = 2.5 gives 65535 - 2500 = 63035, and y = 0 gives 65535.
     */
    public int getY_r() {
        return Math.round(65535 - y * 1000);
    }
}
