package com.evneren.healthbook.data.model;

public class Symptom extends NamedItem {

    public Symptom(String name) {
        super(-1, name);
    }

    public Symptom(int id, String name) {
        super(id, name);
    }
}
