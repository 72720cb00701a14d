package com.evneren.healthbook.data.model;

/**
 * A row of one of the name lists (users, symptoms, medicines, units). An item not yet saved has
 * the id -1.
 */
public abstract class NamedItem {

    private final int id;
    private final String name;

    NamedItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
