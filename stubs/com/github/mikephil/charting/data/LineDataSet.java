// Stand-in replacement for the MPAndroidChart library (com.github.mikephil.charting), written for this project.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The points of one line, kept as given, with a label. */
public class LineDataSet {
    private final List<Entry> values;
    private final String label;
    private boolean drawCircles = true;

    public LineDataSet(List<Entry> values, String label) {
        // Unlike MPAndroidChart's DataSet, no minimum or maximum is computed from the entries
        // here.
        this.values = values == null ? new ArrayList<>() : values;
        this.label = label;
    }

    public List<Entry> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return values.size();
    }

    public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }
}
