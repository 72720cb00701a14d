package com.evneren.healthbook.data.model;

/**
 * A reading's class, used as the key of the temperature chart's series.
 */
public enum TemperatureType {
    LOW,
    NORMAL,
    HIGH
}
