/*
 * A chart marker that only supplies its layout and adds no behaviour of its own to MarkerView.
 */
package com.brarero.fhp2.widget;

import android.content.Context;

import com.brarero.fhp2.R;
import com.github.mikephil.charting.components.MarkerView;

/**
 * The OTDR chart's marker, drawn from layout_marker_view (TextView tv_marker).
 */
public class MPLineChartMarkerView extends MarkerView {

    public MPLineChartMarkerView(Context context) {
        super(context, R.layout.layout_marker_view);
    }
}
