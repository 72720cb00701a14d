package com.evneren.healthbook.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A temperature reading (optional) with the symptoms felt.
 */
public class SymptomEntry extends BaseEntry {

    private List<Symptom> symptoms = new ArrayList<>();
    private double degrees;
    private TemperatureUnit tempUnit;

    public SymptomEntry(String dateTime) {
        this(-1, dateTime);
    }

    public SymptomEntry(int id, String dateTime) {
        super(id, dateTime, EntryType.SYMPTOM);
    }

    public List<Symptom> getSymptoms() {
        return symptoms;
    }

    public void setSymptoms(List<Symptom> symptoms) {
        this.symptoms = symptoms;
    }

    public void setTemperature(double degrees, TemperatureUnit tempUnit) {
        this.degrees = degrees;
        this.tempUnit = tempUnit;
    }

    /**
     * The degrees, or null when the entry has no temperature.
     */
    public Double getTemperature() {
        return tempUnit == null ? null : degrees;
    }

    public double getDegrees() {
        return degrees;
    }

    public TemperatureUnit getTempUnit() {
        return tempUnit;
    }
}
