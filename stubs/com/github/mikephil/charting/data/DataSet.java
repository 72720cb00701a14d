/*
 * Stand-in for the chart library's data sets: one series of entries with its label and colour.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class DataSet {

    private final List<? extends Entry> entries;
    private final String label;
    /**
     * Starts black, while the library's data sets start light blue.
     */
    private int color = 0xFF000000;
    private boolean drawValues = true;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(List<? extends Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<? extends Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }
}
