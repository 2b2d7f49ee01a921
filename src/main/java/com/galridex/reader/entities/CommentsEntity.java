/*
 * Describes one comment for display: its HTML body and id, an image with its URL and pixel size,
 * the poster's name, profile URL and user id, an admin flag and a time string. Values pass through
 * plain accessors with no checks.
 */
package com.galridex.reader.entities;

public class CommentsEntity implements java.io.Serializable {
    /**
     * The HTML text is stored as received, and nothing here parses or changes it.
     */
    private String commentHtml;
    private String commentId;
    /**
     * Width and height read 0 until set, so a comment whose image fields were never set reports a
     * size of 0 by 0 alongside a null imgUrl.
     */
    private int imgHeight;
    private String imgUrl;
    private int imgWidth;
    private boolean admin;
    private String name;
    private String profileUrl;
    private String time;
    private String userId;

    public String getCommentHtml() {
        return commentHtml;
    }

    public void setCommentHtml(String commentHtml) {
        this.commentHtml = commentHtml;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public boolean isAdmin() {
        return admin;
    }

    /**
     * The setter is named setIsAdmin while the getter is isAdmin, so code that matches accessors
     * by name must use these exact names.
     */
    public void setIsAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
