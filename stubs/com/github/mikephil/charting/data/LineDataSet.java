/*
 * Stand-in for the chart library's LineDataSet.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet {

    /**
     * These start at zero or false, unlike the library's defaults of a 2.5 line width and circles
     * drawn with holes.
     */
    private float lineWidth;
    private boolean drawCircles;
    private int circleColor;
    private float circleRadius;
    private boolean drawCircleHole;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void setDrawCircleHole(boolean drawCircleHole) {
        this.drawCircleHole = drawCircleHole;
    }
}
