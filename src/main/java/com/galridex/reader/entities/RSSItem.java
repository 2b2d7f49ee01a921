/*
 * Holds one post's text fields, two links, a cover flag, an image size and a list of article
 * strings as mutable fields. The class is Serializable, and every field is a String, a primitive
 * or an ArrayList of String.
 */
package com.galridex.reader.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One blog post of the blog list (blogslist/get), as the blog screens show and pass it on.
 */
public class RSSItem implements Serializable {

    private String id;
    private String title;
    private String author;
    private String description;
    private String link;
    /**
     * Kept apart from link; nothing here derives one from the other, so either may be null on its
     * own.
     */
    private String deepLink;
    /**
     * An unparsed string, so formatting and ordering by date are left to callers.
     */
    private String pubdate;
    private boolean cover;
    /**
     * imgHeight and imgWidth default to 0 when unset, so an aspect ratio computed from them must
     * guard against dividing by zero.
     */
    private int imgHeight;
    private int imgWidth;
    /**
     * Starts as an empty list, so getCircleArticles returns a list rather than null until
     * setCircleArticles replaces it. That setter stores whatever list the caller passes, including
     * null.
     */
    private ArrayList<String> circleArticles = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public boolean isCover() {
        return cover;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public ArrayList<String> getCircleArticles() {
        return circleArticles;
    }

    public void setCircleArticles(ArrayList<String> circleArticles) {
        this.circleArticles = circleArticles;
    }
}
