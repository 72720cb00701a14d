/*
 * Stand-in for the chart library's ScatterChart.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ScatterData;

public class ScatterChart extends Chart<ScatterData> {

    /**
     * Lacks the library's CROSS, X and chevron shapes.
     */
    public enum ScatterShape { SQUARE, CIRCLE, TRIANGLE }

    public ScatterChart(Context context) {
        super(context);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScatterData getScatterData() {
        return getData();
    }
}
