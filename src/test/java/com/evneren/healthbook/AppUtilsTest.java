/*
 * Checks the plain helpers of AppUtils and the two chart axis formatters, with no Android runtime:
 * how readings are classed at the edges of the normal range, the unit conversions, and the labels
 * the hour and weekday axes print.
 */
package com.evneren.healthbook;

import static org.junit.Assert.assertEquals;

import com.evneren.healthbook.data.model.TemperatureType;
import com.evneren.healthbook.data.model.TemperatureUnit;
import com.evneren.healthbook.utils.HourAxisValueFormatter;
import com.evneren.healthbook.utils.WeekDaysValueFormatter;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class AppUtilsTest {

    @Test
    public void normalBoundsAreInclusiveInBothUnits() {
        // Each row is a reading, its unit and the expected class; the values sit one tenth on
        // either side of each bound, so 36.5 and 37.5 ℃, and 97.7 and 99.5 ℉, are still normal.
        Object[][] cases = {
                {36.4, TemperatureUnit.CELSIUS, TemperatureType.LOW},
                {36.5, TemperatureUnit.CELSIUS, TemperatureType.NORMAL},
                {37.5, TemperatureUnit.CELSIUS, TemperatureType.NORMAL},
                {37.6, TemperatureUnit.CELSIUS, TemperatureType.HIGH},
                {97.6, TemperatureUnit.FAHRENHEIT, TemperatureType.LOW},
                {97.7, TemperatureUnit.FAHRENHEIT, TemperatureType.NORMAL},
                {99.5, TemperatureUnit.FAHRENHEIT, TemperatureType.NORMAL},
                {99.6, TemperatureUnit.FAHRENHEIT, TemperatureType.HIGH}};
        for (Object[] c : cases) {
            // The message names the reading and unit, so a failing row can be told apart.
            assertEquals(c[0] + " " + c[1], c[2], AppUtils.determineTemperatureType((double) c[0], (TemperatureUnit) c[1]));
        }
    }

    @Test
    public void conversionsGoBothWays() {
        // 37 × 9/5 + 32 = 98.6, and -40 is where both scales meet, so it must map to itself.
        assertEquals(98.6, AppUtils.celsiusToFahrenheit(37), 1e-9);
        assertEquals(-40, AppUtils.celsiusToFahrenheit(-40), 1e-9);
        assertEquals(37, AppUtils.fahrenheitToCelsius(98.6), 1e-9);
        // (212 - 32) × 5/9 = 100.
        assertEquals(100, AppUtils.fahrenheitToCelsius(212), 1e-9);
    }

    @Test
    public void axisFormattersLabelTheEndOfTheDayAndToday() {
        HourAxisValueFormatter hours = new HourAxisValueFormatter(DateTimeFormatter.ofPattern("HH:mm"));
        // 86400 seconds is one whole day, which wraps to 00:00.
        assertEquals("00:00", hours.getFormattedValue(86400f));
        // 30600 seconds is 8 h 30 min; the extra 0.7 s is dropped.
        assertEquals("08:30", hours.getFormattedValue(30600.7f));

        String[] days = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        WeekDaysValueFormatter weekDays = new WeekDaysValueFormatter(days);
        // getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, so modulo 7 turns
        // Sunday into 0 to match an array that starts with Sunday; position 6 is today, 0 six days
        // ago, and 7 lies past the week and gets an empty label.
        assertEquals(days[LocalDate.now().getDayOfWeek().getValue() % 7], weekDays.getFormattedValue(6));
        assertEquals(days[LocalDate.now().minusDays(6).getDayOfWeek().getValue() % 7], weekDays.getFormattedValue(0));
        assertEquals("", weekDays.getFormattedValue(7));
    }
}
