/*
 * Stand-in for the chart library's ValueFormatter (no registry here serves the library): turns an
 * axis value into its label.
 */
package com.github.mikephil.charting.formatter;

public class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
