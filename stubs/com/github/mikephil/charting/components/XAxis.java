// Stand-in replacement for the MPAndroidChart library (com.github.mikephil.charting), written for this project.
package com.github.mikephil.charting.components;

/** Settings of a chart's x axis. */
public class XAxis {
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private int labelCount = 6;
    private XAxisPosition position = XAxisPosition.TOP;

    public void setLabelCount(int count) {
        // Stored as given, unlike MPAndroidChart, which clamps the count to between 2 and 25.
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
