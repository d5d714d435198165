// Stand-in replacement for the MPAndroidChart library (com.github.mikephil.charting), written for this project.
package com.github.mikephil.charting.components;

/** Something a chart can show over its data (see Chart.setMarker). */
public interface IMarker {
}
