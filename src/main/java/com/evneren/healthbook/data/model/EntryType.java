package com.evneren.healthbook.data.model;

/**
 * Tells which table an entry lives in.
 */
public enum EntryType {
    SYMPTOM,
    MEDICINE
}
