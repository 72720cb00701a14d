/*
 * Turns chart axis values holding seconds since midnight into clock-time labels using the
 * formatter passed in.
 */
package com.evneren.healthbook.utils;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class HourAxisValueFormatter extends ValueFormatter {

    private DateTimeFormatter mTimeFormatter;

    public HourAxisValueFormatter(DateTimeFormatter timeFormatter) {
        mTimeFormatter = timeFormatter;
    }

    @Override
    public String getFormattedValue(float value) {
        return getLocalTimeOfSeconds((long)value).format(mTimeFormatter);
    }

    private LocalTime getLocalTimeOfSeconds(long seconds) {
        // Splits the truncated seconds into parts: 30600 gives 8 hours, 30 minutes and 0 seconds.
        int hours = (int)seconds / 3600;
        int remainder = (int)seconds - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;
        // LocalTime has no hour 24, so exactly 86400 seconds is shown as midnight.
        if (hours == 24) {
            return LocalTime.of(0, 0, 0);
        }
        return LocalTime.of(hours, mins, secs);
    }
}
