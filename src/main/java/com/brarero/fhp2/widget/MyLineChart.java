/*
 * A LineChart that, after its normal drawing, draws a red vertical tick at each point given to
 * setPoint. Each point is converted from chart values to screen pixels through toPixel.
 */
package com.brarero.fhp2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;

/**
 * The OTDR curve with a marker on each event.
 */
public class MyLineChart extends LineChart {
    /**
     * Starts empty so onDraw works before setPoint is called. setPoint keeps the caller's list,
     * not a copy.
     */
    private List<Float[]> point = new ArrayList<>();
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointPaint.setColor(Color.RED);
        pointPaint.setStrokeWidth(3f);
    }

    /**
     * One {x, y} per event, in the units of the chart's entries.
     */
    public void setPoint(List<Float[]> point) {
        this.point = point;
        // Triggers a redraw, so onDraw runs again with the new points.
        invalidate();
    }

    public List<Float[]> getPoint() {
        return point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Float[] p : point) {
            float[] px = toPixel(p[0], p[1]);
            // A null result ends the loop, so the remaining points are not drawn.
            if (px == null) return;
            // The tick spans 30 px above and below the point. It is drawn after super.onDraw, so
            // it lies on top of the curve.
            canvas.drawLine(px[0], px[1] - 30, px[0], px[1] + 30, pointPaint);
        }
    }
}
