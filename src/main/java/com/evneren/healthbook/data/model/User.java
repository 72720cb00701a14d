/*
 * A named item for a user; a user built from a name alone gets id -1.
 */
package com.evneren.healthbook.data.model;

public class User extends NamedItem {

    public User(String name) {
        super(-1, name);
    }

    public User(int id, String name) {
        super(id, name);
    }
}
