/*
 * Stand-in for the chart library's YAxis.
 */
package com.github.mikephil.charting.components;

/**
 * An axis with LEFT and RIGHT sides.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    private boolean granularityEnabled;

    public void setGranularityEnabled(boolean granularityEnabled) {
        this.granularityEnabled = granularityEnabled;
    }
}
