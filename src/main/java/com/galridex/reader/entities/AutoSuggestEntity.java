/*
 * Pairs an id with an fname String for one suggestion entry, read and written through plain
 * accessors.
 */
package com.galridex.reader.entities;

public class AutoSuggestEntity {
    private String id;
    private String fname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }
}
