package com.zenromex.tafaolbehafez.Entities;

/**
 * One poem row: its id, its verses (one per line) and, for Persian rows, the interpretation.
 */
public class Hafez {
    private int id;
    private String poet;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPoet() {
        return poet;
    }

    public void setPoet(String poet) {
        this.poet = poet;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
