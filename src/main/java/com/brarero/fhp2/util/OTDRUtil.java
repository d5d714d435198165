/*
 * Fits an MPAndroidChart LineChart's visible x range to a sample count, converted to metres with
 * one fixed spacing, then scrolls to the start.
 */
package com.brarero.fhp2.util;

import com.github.mikephil.charting.charts.LineChart;

/**
 * The x window of the OTDR charts, whose x values are distances in metres (one sample apart:
 * the spacing the screens use).
 */
public class OTDRUtil {
    /**
     * Computed once from the SDK's getDSP; every zoom multiplies its sample count by it.
     */
    private static final float DSP = com.dalrevex.sdk.util.OTDRUtil.getDSP(299792485L, 14685L, 400L);

    /**
     * Shows the curve (length samples) from x = 0 to a tenth beyond the end event at sample
     * endPoint; without an end event, all of it.
     */
    public static void chartXZoom(LineChart chart, int length, int endPoint) {
        // An end event at 1000 of 5000 samples shows 1100 samples. One at 4800 shows min(5000,
        // 5280) = 5000. An endPoint of 0 or less shows the whole curve.
        chartXZoom(chart, endPoint > 0 ? Math.min(length, endPoint + endPoint / 10) : length);
    }

    /**
     * Shows length samples from x = 0.
     */
    public static void chartXZoom(LineChart chart, int length) {
        // Only the maximum visible range is set; moveViewToX(0) then places the curve's start at
        // the left edge.
        chart.setVisibleXRangeMaximum(length * DSP);
        chart.moveViewToX(0);
    }
}
