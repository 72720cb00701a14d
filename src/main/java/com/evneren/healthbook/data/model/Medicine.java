package com.evneren.healthbook.data.model;

public class Medicine extends NamedItem {

    public Medicine(String name) {
        super(-1, name);
    }

    public Medicine(int id, String name) {
        super(id, name);
    }
}
