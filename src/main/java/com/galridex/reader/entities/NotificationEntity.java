/*
 * Holds one notification as plain strings set one at a time, with no parsing or validation. The
 * class does not implement Serializable.
 */
package com.galridex.reader.entities;

/**
 * One entry of the in-app notification list.
 */
public class NotificationEntity {

    private String title;
    private String message;
    /**
     * An unparsed string, so any formatting or ordering by time is left to callers.
     */
    private String date;
    private String category;
    /**
     * link and subLink are two separate strings, and nothing here builds one from the other or
     * checks either.
     */
    private String link;
    private String subLink;
    private String courseType;
    /**
     * Null unless it is set, so callers need a fallback for a notification that has no image.
     */
    private String customImage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSubLink() {
        return subLink;
    }

    public void setSubLink(String subLink) {
        this.subLink = subLink;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getCustomImage() {
        return customImage;
    }

    public void setCustomImage(String customImage) {
        this.customImage = customImage;
    }
}
