/*
 * Plain holder for one shareable course: its id, title, link and thumbnail address, each starting
 * as an empty string.
 */
package com.galridex.reader.entities;

/**
 * A course the affiliate can share, with the share link that carries the affiliate code.
 */
public class AffiliateLinksEntity {
    /**
     * Getters return "" rather than null until a setter is called; a setter given null stores
     * null.
     */
    private String courseId = "";
    private String title = "";
    private String link = "";
    private String thumbnailUrl = "";

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
