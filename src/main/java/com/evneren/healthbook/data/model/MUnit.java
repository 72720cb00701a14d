package com.evneren.healthbook.data.model;

public class MUnit extends NamedItem {

    public MUnit(String name) {
        super(-1, name);
    }

    public MUnit(int id, String name) {
        super(id, name);
    }
}
