/*
 * Labels x positions 0 to 6 of a seven-day chart with day names, position 6 being today. The
 * caller's array must be ordered Sunday through Saturday, since getFormattedValue maps each
 * DayOfWeek to a fixed index in it.
 */
package com.evneren.healthbook.utils;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class WeekDaysValueFormatter extends ValueFormatter {

    /**
     * Computed once at construction, so labels stay tied to the day the formatter was created.
     */
    private final List<DayOfWeek> xValues = getXValuesForChart();

    private String[] daysNames;

    public WeekDaysValueFormatter(String[] days) {
        daysNames = days;
    }

    @Override
    public String getFormattedValue(float value) {
        // A position outside 0 to 6, or an array shorter than seven names, throws inside the try
        // and yields an empty label. If today is Wednesday, position 6 returns daysNames[3] and
        // position 0, the previous Thursday, returns daysNames[4].
        try {
            switch (xValues.get((int) value)) {
                case SUNDAY:
                    return daysNames[0];
                case MONDAY:
                    return daysNames[1];
                case TUESDAY:
                    return daysNames[2];
                case WEDNESDAY:
                    return daysNames[3];
                case THURSDAY:
                    return daysNames[4];
                case FRIDAY:
                    return daysNames[5];
                case SATURDAY:
                    return daysNames[6];
            }
        } catch (Exception ignored) {
        }
        return "";
    }


    static List<DayOfWeek> getXValuesForChart() {
        List<DayOfWeek> xValues = new ArrayList<>();
        LocalDate today = LocalDate.now();
        // Counts down from six so the list runs from six days ago to today.
        for(int i = 6; i >= 0; i--) {
            xValues.add(today.minusDays(i).getDayOfWeek());
        }
        return xValues;
    }

}
