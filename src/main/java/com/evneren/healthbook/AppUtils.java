/*
 * Static helpers shared by the charts and markers: a 24- or 12-hour time formatter, a LOW, NORMAL
 * or HIGH grade for a temperature in its own unit, a LocalDateTime to Date conversion, and
 * conversion between Celsius and Fahrenheit.
 */
package com.evneren.healthbook;

import com.evneren.healthbook.data.model.TemperatureType;
import com.evneren.healthbook.data.model.TemperatureUnit;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    public static DateTimeFormatter getTimeFormatter(boolean is24TimeMode) {
        DateTimeFormatter timeFormatter;

        if (is24TimeMode) {
            timeFormatter = DateTimeFormatter.ofPattern("HH:mm", Locale.getDefault());  // 24 hours format
        } else {
            timeFormatter = DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault()); // 12 hours format
        }

        return timeFormatter;
    }

    /**
     * Both bounds count as NORMAL: 37.5 °C is NORMAL and 37.6 °C is HIGH. The Fahrenheit limits
     * 97.7 and 99.5 are the Celsius limits 36.5 and 37.5 converted.
     */
    public static TemperatureType determineTemperatureType(double temperature, TemperatureUnit temperatureUnit) {
        switch (temperatureUnit) {
            case CELSIUS:
                if (temperature < 36.5) {
                    return TemperatureType.LOW;
                } else if (temperature > 37.5) {
                    return TemperatureType.HIGH;
                } else {
                    return TemperatureType.NORMAL;
                }
            case FAHRENHEIT:
                if (temperature < 97.7) {
                    return TemperatureType.LOW;
                } else if (temperature > 99.5) {
                    return TemperatureType.HIGH;
                } else {
                    return TemperatureType.NORMAL;
                }
        }

        // Reached only for a unit that matches neither case, which is then graded HIGH.
        return TemperatureType.HIGH;
    }

    /**
     * Reads the local date-time as a time in the device's default zone before taking the instant.
     */
    public static Date convertToDateViaInstant(LocalDateTime localDateTime) {
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static double celsiusToFahrenheit(double celsius) {
        // Example: 37 °C gives 37 * 9 = 333, / 5 = 66.6, + 32 = 98.6 °F.
        return ((celsius * 9) / 5) + 32;
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        // Example: 98.6 °F gives about 37.0 °C.
        return (fahrenheit - 32) * (5.0 / 9);
    }
}
