/*
 * Stand-in for the chart library's chart views (no registry here serves the library). It keeps
 * the data and settings it is given, draws each entry as a plain dot (or bar) scaled into the view
 * with each axis' lowest and highest label, and on a tap picks the nearest entry for the marker.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public abstract class Chart<T extends ChartData<? extends DataSet>> extends View {

    private static final float PADDING = 40f;
    private static final float DOT_RADIUS = 8f;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private T data;
    private IMarker marker;
    private Entry highlighted;
    private boolean touchEnabled = true;
    /**
     * Only touchEnabled is ever read. Drag, scale, pinch zoom, grid background, highlight per
     * drag, friction and extra bottom offset are stored but never applied, whereas the library
     * acts on each of them.
     */
    private boolean dragEnabled;
    private boolean scaleEnabled;
    private boolean pinchZoom;
    private boolean drawGridBackground;
    private boolean highlightPerDragEnabled;
    private float dragDecelerationFrictionCoef;
    private float extraBottomOffset;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public void clear() {
        setData(null);
    }

    /**
     * This only redraws, while the library's version also recomputes axis ranges and offsets; here
     * bounds are recomputed on every draw instead.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public void setPinchZoom(boolean pinchZoom) {
        this.pinchZoom = pinchZoom;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    public void setHighlightPerDragEnabled(boolean highlightPerDragEnabled) {
        this.highlightPerDragEnabled = highlightPerDragEnabled;
    }

    public void setDragDecelerationFrictionCoef(float coefficient) {
        this.dragDecelerationFrictionCoef = coefficient;
    }

    public void setExtraBottomOffset(float offset) {
        this.extraBottomOffset = offset;
    }

    /**
     * Bar charts draw bars up from zero; the others draw dots.
     */
    boolean drawsBars() {
        return false;
    }

    /**
     * xMin, xMax, yMin, yMax of the data, where an axis sets no bound itself; null without entries.
     */
    private float[] getBounds() {
        float[] bounds = null;
        if (data != null) {
            for (DataSet set : data.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    if (bounds == null) {
                        bounds = new float[]{e.getX(), e.getX(), e.getY(), e.getY()};
                    }
                    bounds[0] = Math.min(bounds[0], e.getX());
                    bounds[1] = Math.max(bounds[1], e.getX());
                    bounds[2] = Math.min(bounds[2], drawsBars() ? 0 : e.getY());
                    bounds[3] = Math.max(bounds[3], e.getY());
                }
            }
        }
        if (bounds != null) {
            Float[] set = {xAxis.getAxisMinimum(), xAxis.getAxisMaximum(),
                    axisLeft.getAxisMinimum(), axisLeft.getAxisMaximum()};
            for (int i = 0; i < 4; i++) {
                if (set[i] != null) {
                    bounds[i] = set[i];
                }
            }
        }
        return bounds;
    }

    private static float scale(float value, float min, float max, float length) {
        return max > min ? (value - min) / (max - min) * length : length / 2;
    }

    private float pixelX(float x, float[] bounds) {
        return PADDING + scale(x, bounds[0], bounds[1], getWidth() - 2 * PADDING);
    }

    private float pixelY(float y, float[] bounds) {
        return getHeight() - PADDING - scale(y, bounds[2], bounds[3], getHeight() - 2 * PADDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] bounds = getBounds();
        if (bounds == null) {
            return;
        }
        for (DataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (Entry e : set.getEntries()) {
                float x = pixelX(e.getX(), bounds);
                float y = pixelY(e.getY(), bounds);
                if (drawsBars()) {
                    canvas.drawRect(x - DOT_RADIUS, y, x + DOT_RADIUS, pixelY(0, bounds), paint);
                } else {
                    canvas.drawCircle(x, y, DOT_RADIUS, paint);
                }
            }
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(24f);
        if (xAxis.isEnabled()) {
            float bottom = getHeight() - 4;
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(bounds[0]), PADDING, bottom, paint);
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(bounds[1]),
                    getWidth() - 2 * PADDING, bottom, paint);
        }
        // Only the x axis and left axis get labels, and the legend and description are never
        // drawn. The library also draws the right axis, legend and description when they are
        // enabled.
        if (axisLeft.isEnabled()) {
            canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(bounds[2]), 0, getHeight() - PADDING, paint);
            canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(bounds[3]), 0, PADDING, paint);
        }
        if (highlighted != null && marker != null) {
            marker.draw(canvas, pixelX(highlighted.getX(), bounds), pixelY(highlighted.getY(), bounds));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] bounds = getBounds();
        if (!touchEnabled || bounds == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            highlightNearest(event.getX(), event.getY(), bounds);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void highlightNearest(float touchX, float touchY, float[] bounds) {
        float nearest = Float.MAX_VALUE;
        List<? extends DataSet> sets = data.getDataSets();
        Highlight highlight = null;
        for (int i = 0; i < sets.size(); i++) {
            for (Entry e : sets.get(i).getEntries()) {
                float dx = pixelX(e.getX(), bounds) - touchX;
                float dy = pixelY(e.getY(), bounds) - touchY;
                // Any tap picks the nearest entry, however far away, and a repeat tap keeps it.
                // The library leaves distant taps unhighlighted and clears the highlight when the
                // same entry is tapped again.
                if (dx * dx + dy * dy < nearest) {
                    nearest = dx * dx + dy * dy;
                    highlighted = e;
                    highlight = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        if (marker != null) {
            marker.refreshContent(highlighted, highlight);
        }
        invalidate();
    }
}
