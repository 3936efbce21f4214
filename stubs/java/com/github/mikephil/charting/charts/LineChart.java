/*
 * Keeps the gesture, zoom and grid-background flags only as fields, none of which onDraw or any
 * handler reads. In MPAndroidChart these flags change how the chart reacts and draws.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's line chart (not served). Draws each data set as a line (and
 * optional dots) scaled to the view's padded bounds, x from the smallest to the largest entry
 * plus the x axis spaceMax, y against the set's axis (from zero when that axis starts at zero).
 * Axis lines, grid, labels, legend and description are kept as settings but not drawn; touch
 * gestures are not handled. animateXY grows the line from left to right and from the bottom up.
 */
public class LineChart extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;

    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private Description description = new Description();
    private LineData data;
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private boolean drawGridBackground = true;
    private float phaseX = 1f;
    private float phaseY = 1f;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public Legend getLegend() {
        return legend;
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

    /**
     * Replays the drawing: the line is revealed along x over durationX ms while its values rise
     * from the bottom over durationY ms.
     */
    public void animateXY(int durationX, int durationY) {
        phaseX = 0f;
        phaseY = 0f;
        ValueAnimator ax = ValueAnimator.ofFloat(0f, 1f).setDuration(durationX);
        ax.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        ValueAnimator ay = ValueAnimator.ofFloat(0f, 1f).setDuration(durationY);
        ay.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        ax.start();
        ay.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || isEmpty(data)) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
            }
        }
        xMax += xAxis.getSpaceMax();
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
            // Each set is scaled to its own extremes, with no top or bottom spacing.
            // MPAndroidChart instead shares one range among all sets on the same axis and pads it
            // by the axis's space settings.
            float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
            for (Entry e : entries) {
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
            if (axis.isStartAtZero()) {
                yMin = Math.min(yMin, 0f);
                yMax = Math.max(yMax, 0f);
            }
            float stroke = set.getLineWidth() * density;
            float inset = stroke / 2f + (set.isDrawCirclesEnabled() ? 4 * density : 0f);
            float left = getPaddingLeft() + inset;
            float top = getPaddingTop() + inset;
            float w = getWidth() - getPaddingRight() - inset - left;
            float h = getHeight() - getPaddingBottom() - inset - top;
            float xRange = xMax > xMin ? xMax - xMin : 1f;
            float yRange = yMax > yMin ? yMax - yMin : 1f;

            // Points up to phaseX of the way along are drawn; values are scaled by phaseY.
            int count = Math.max(1, (int) Math.ceil(phaseX * entries.size()));
            path.reset();
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(stroke);
            linePaint.setStyle(Paint.Style.STROKE);
            for (int i = 0; i < count; i++) {
                Entry e = entries.get(i);
                float px = left + (e.getX() - xMin) / xRange * w;
                float py = top + h - (e.getY() * phaseY - yMin) / yRange * h;
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            canvas.drawPath(path, linePaint);
            if (set.isDrawCirclesEnabled()) {
                linePaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < count; i++) {
                    Entry e = entries.get(i);
                    // Dots are always 4dp regardless of the set's circle radius, unlike
                    // MPAndroidChart, which draws them at that radius.
                    canvas.drawCircle(left + (e.getX() - xMin) / xRange * w,
                            top + h - (e.getY() * phaseY - yMin) / yRange * h, 4 * density, linePaint);
                }
            }
        }
    }

    private static boolean isEmpty(LineData data) {
        for (LineDataSet set : data.getDataSets()) {
            if (!set.getEntries().isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
