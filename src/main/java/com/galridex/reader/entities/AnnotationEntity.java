/*
 * Holds one annotation of a book as plain state: its place (section and segments), the chosen
 * text, optional post text, the creation date, a colour and a note flag. Each value is set and
 * read through its own accessor with no checks, and the class implements Serializable so the whole
 * object can be passed on at once.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/**
 * A highlight or, when it carries post text, a note in a book.
 */
public class AnnotationEntity implements Serializable {

    private String id;
    private String sectionId;
    /**
     * Segments are kept as one opaque String; nothing here parses or checks them.
     */
    private String segments;
    private String selectedText;
    private String postText;
    private String createdDate;
    private String color;
    /**
     * This flag is set on its own, and nothing here derives it from postText, so callers must keep
     * the flag and the text in step.
     */
    private boolean isNote;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSegments() {
        return segments;
    }

    public void setSegments(String segments) {
        this.segments = segments;
    }

    public String getSelectedText() {
        return selectedText;
    }

    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }

    public String getPostText() {
        return postText;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isNote() {
        return isNote;
    }

    public void setIsNote(boolean isNote) {
        this.isNote = isNote;
    }
}
