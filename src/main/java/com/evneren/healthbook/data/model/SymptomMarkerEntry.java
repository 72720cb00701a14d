package com.evneren.healthbook.data.model;

/**
 * The data of one point of a symptoms chart: one symptom of an entry, at the entry's time.
 */
public class SymptomMarkerEntry {

    private final String dateTime;
    private final Symptom symptom;

    public SymptomMarkerEntry(String dateTime, Symptom symptom) {
        this.dateTime = dateTime;
        this.symptom = symptom;
    }

    public String getDateTime() {
        return dateTime;
    }

    public Symptom getSymptom() {
        return symptom;
    }
}
