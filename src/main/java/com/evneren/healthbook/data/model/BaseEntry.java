package com.evneren.healthbook.data.model;

/**
 * What symptom and medicine entries share. dateTime is LocalDateTime.toString() text.
 */
public abstract class BaseEntry {

    private int id;
    private final String dateTime;
    private int userId;
    private String comment;
    private final EntryType type;

    BaseEntry(int id, String dateTime, EntryType type) {
        this.id = id;
        this.dateTime = dateTime;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public EntryType getType() {
        return type;
    }
}
