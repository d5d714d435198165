// Stand-in replacement for the SmartTable library (com.bin.david.form), written for this project.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.table.TableData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain table view: keeps its TableData and draws a header row of column names and one text row
 * per row object (cells read by field name). TableConfig's settings are kept but not drawn.
 */
public class SmartTable<T> extends View {
    private static final float PAD = 12f;

    private TableData<T> tableData;
    private final TableConfig config = new TableConfig();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();

    public SmartTable(Context context) {
        this(context, null);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(28f);
        textPaint.setColor(Color.BLACK);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.GRAY);
    }

    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
        requestLayout();
        invalidate();
    }

    public TableData<T> getTableData() {
        return tableData;
    }

    /** Shows the rows with one column per declared (non-static) field of the row class, titled by its name. */
    public void setData(List<T> list) {
        Object first = null;
        for (int i = 0; list != null && first == null && i < list.size(); i++) {
            first = list.get(i);
        }
        List<Column> columns = new ArrayList<>();
        if (first != null) {
            // Columns come from every non-static, non-synthetic field declared by the class of the
            // first non-null row, titled by the field name, and the table is named after that
            // class. SmartTable itself builds the TableData in setData from the row class's
            // @SmartTable and @SmartColumn annotations instead.
            for (Field f : first.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    columns.add(new Column<>(f.getName(), f.getName()));
                }
            }
        }
        String name = first == null ? "" : first.getClass().getSimpleName();
        setTableData(new TableData<>(name, list, columns.toArray(new Column[0])));
    }

    public TableConfig getConfig() {
        return config;
    }

    /** The text of every grid row: the column names, then one row per object. */
    private List<String[]> cells() {
        List<String[]> rows = new ArrayList<>();
        if (tableData == null) {
            return rows;
        }
        List<Column> columns = tableData.getColumns();
        String[] header = new String[columns.size()];
        for (int i = 0; i < header.length; i++) {
            header[i] = String.valueOf(columns.get(i).getColumnName());
        }
        rows.add(header);
        for (T row : tableData.getT()) {
            String[] r = new String[header.length];
            for (int i = 0; i < r.length; i++) {
                r[i] = columns.get(i).format(row);
            }
            rows.add(r);
        }
        return rows;
    }

    private float rowHeight() {
        return textPaint.getTextSize() + 2 * PAD;
    }

    private float[] columnWidths(List<String[]> rows) {
        float[] widths = new float[rows.isEmpty() ? 0 : rows.get(0).length];
        for (String[] r : rows) {
            for (int i = 0; i < r.length; i++) {
                widths[i] = Math.max(widths[i], textPaint.measureText(r[i]) + 2 * PAD);
            }
        }
        return widths;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        List<String[]> rows = cells();
        float width = 0;
        for (float w : columnWidths(rows)) {
            width += w;
        }
        float height = rows.size() * rowHeight();
        setMeasuredDimension(resolveSize((int) Math.ceil(width) + 1, widthMeasureSpec),
                resolveSize((int) Math.ceil(height) + 1, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<String[]> rows = cells();
        float[] widths = columnWidths(rows);
        float h = rowHeight();
        float y = 0;
        for (String[] r : rows) {
            float x = 0;
            for (int i = 0; i < r.length; i++) {
                canvas.drawRect(x, y, x + widths[i], y + h, gridPaint);
                canvas.drawText(r[i], x + PAD, y + PAD + textPaint.getTextSize() * 0.85f, textPaint);
                x += widths[i];
            }
            y += h;
        }
    }
}
