// Stand-in replacement for the MPAndroidChart library (com.github.mikephil.charting), written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * A plain chart view: keeps what it is given (data, description, axes, marker, visible window) and
 * draws the lines scaled into the view, with the x range limited to the visible window.
 */
public class Chart extends View {
    private static final float PAD = 20f;

    private LineData data;
    private Description description = new Description();
    private IMarker marker;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float viewX = Float.NaN;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f);
        linePaint.setColor(Color.rgb(40, 120, 200));
        axisPaint.setColor(Color.DKGRAY);
        axisPaint.setTextSize(24f);
    }

    public void setData(LineData data) {
        this.data = data;
        viewX = Float.NaN;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    /**
     * The marker is only kept: this stub never draws it, while MPAndroidChart draws it over
     * highlighted values.
     */
    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** At most this much of the x range is shown at once. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        invalidate();
    }

    public float getVisibleXRangeMaximum() {
        return visibleXRangeMaximum;
    }

    /** Makes x the left edge of the shown window (kept inside the data). */
    public void moveViewToX(float x) {
        viewX = x;
        invalidate();
    }

    public float getLowestVisibleX() {
        float[] b = bounds();
        return b == null ? 0f : b[0];
    }

    public float getXChartMax() {
        float[] all = dataRange();
        return all == null ? 0f : all[1];
    }

    /** {xMin, xMax, yMin, yMax} of all entries, or null without entries. */
    private float[] dataRange() {
        float[] r = null;
        for (int i = 0; data != null && i < data.getDataSetCount(); i++) {
            for (Entry e : data.getDataSetByIndex(i).getValues()) {
                if (r == null) {
                    r = new float[]{e.getX(), e.getX(), e.getY(), e.getY()};
                }
                r[0] = Math.min(r[0], e.getX());
                r[1] = Math.max(r[1], e.getX());
                r[2] = Math.min(r[2], e.getY());
                r[3] = Math.max(r[3], e.getY());
            }
        }
        return r;
    }

    /** The shown window {left, right, bottom, top} in data values, or null without entries. */
    private float[] bounds() {
        float[] r = dataRange();
        if (r == null) {
            return null;
        }
        float range = Math.min(r[1] - r[0], visibleXRangeMaximum);
        float left = Float.isNaN(viewX) ? r[0] : Math.max(r[0], Math.min(viewX, r[1] - range));
        float bottom = Float.isNaN(axisLeft.getAxisMinimum()) ? r[2] : axisLeft.getAxisMinimum();
        float top = Math.max(r[3], bottom);
        return new float[]{left, range > 0 ? left + range : left + 1, bottom, top > bottom ? top : bottom + 1};
    }

    /** Where the value (x, y) is drawn in this view, as {px, py}; null without data. */
    protected float[] toPixel(float x, float y) {
        float[] b = bounds();
        return b == null ? null : map(b, x, y);
    }

    private float[] map(float[] b, float x, float y) {
        float w = getWidth() - 2 * PAD;
        float h = getHeight() - 2 * PAD;
        return new float[]{PAD + (x - b[0]) / (b[1] - b[0]) * w, PAD + h - (y - b[2]) / (b[3] - b[2]) * h};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float bottom = getHeight() - PAD;
        // The axes are two plain lines whatever the axis settings; this stub draws no labels or
        // grid lines, which MPAndroidChart draws by default.
        canvas.drawLine(PAD, bottom, getWidth() - PAD, bottom, axisPaint);
        canvas.drawLine(PAD, PAD, PAD, bottom, axisPaint);
        // Without entries only the axes are drawn, unlike MPAndroidChart, which shows its no-data
        // text when no data is set.
        float[] b = bounds();
        for (int i = 0; b != null && i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getValues()) {
                if (e.getX() < b[0] || e.getX() > b[1]) {
                    continue;
                }
                float[] p = map(b, e.getX(), e.getY());
                if (first) {
                    path.moveTo(p[0], p[1]);
                    first = false;
                } else {
                    path.lineTo(p[0], p[1]);
                }
                if (set.isDrawCirclesEnabled()) {
                    // Circles use the axis paint and a fixed 3-pixel radius, while MPAndroidChart
                    // uses the data set's circle colour and radius.
                    canvas.drawCircle(p[0], p[1], 3f, axisPaint);
                }
            }
            // Every line takes the same fixed colour, while MPAndroidChart strokes each data set
            // in its own colour.
            canvas.drawPath(path, linePaint);
        }
        String text = description == null ? null : description.getText();
        if (text != null && !text.isEmpty()) {
            canvas.drawText(text, getWidth() - PAD - axisPaint.measureText(text), bottom - 4, axisPaint);
        }
    }
}
