// Stand-in replacement for the MPAndroidChart library (com.github.mikephil.charting), written for this project.
package com.github.mikephil.charting.components;

/** The text a chart draws in its lower right corner. */
public class Description {
    /**
     * Starts empty, unlike MPAndroidChart, whose default text is "Description Label".
     */
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
