/*
 * Names the two units a temperature reading can be given in, each with a fixed integer code.
 */
package com.evneren.healthbook.data.model;

/**
 * getValue is what symptom_entries.temperature_unit stores.
 */
public enum TemperatureUnit {
    CELSIUS(0),
    FAHRENHEIT(1);

    private final int value;

    TemperatureUnit(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
