// Stand-in replacement for the MPAndroidChart library (com.github.mikephil.charting), written for this project.
package com.github.mikephil.charting.components;

/** Settings of a chart's y axis: an optional fixed minimum (NaN: from the data). */
public class YAxis {
    /**
     * Never computed from data here; MPAndroidChart derives it from the data.
     */
    private float axisMinimum = Float.NaN;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }
}
