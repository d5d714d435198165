// Stand-in replacement for the SmartTable library (com.bin.david.form), written for this project.
package com.bin.david.form.core;

/** Settings of a SmartTable (kept, not drawn): column letters, row numbers, the table name. */
public class TableConfig {
    private boolean showXSequence = true;
    private boolean showYSequence = true;
    private boolean showTableTitle = true;

    public TableConfig setShowXSequence(boolean show) {
        showXSequence = show;
        return this;
    }

    public boolean isShowXSequence() {
        return showXSequence;
    }

    public TableConfig setShowYSequence(boolean show) {
        showYSequence = show;
        return this;
    }

    public boolean isShowYSequence() {
        return showYSequence;
    }

    public TableConfig setShowTableTitle(boolean show) {
        showTableTitle = show;
        return this;
    }

    public boolean isShowTableTitle() {
        return showTableTitle;
    }
}
