/*
 * Holds one discussion post as mutable fields: owner and name fields, the postHtml string, an
 * optional image URL with its size, three flags, and the list of comments under the post. Getters
 * return the stored objects as they are, including the comments list by reference, so changing the
 * returned list changes the post. The class implements Serializable, so serializing a post also
 * requires its CommentsEntity elements to be serializable.
 */
package com.galridex.reader.entities;

import java.util.ArrayList;

public class DiscussionEntity implements java.io.Serializable {
    /**
     * Null until setComments is called; the setter stores the caller's own list, not a copy.
     */
    private ArrayList<CommentsEntity> comments;
    private String courseId;
    private String courseItemTitle;
    /**
     * Stored as an unparsed string, so any formatting or sorting by date happens outside this
     * class.
     */
    private String createdDate;
    private String feedId;
    /**
     * imgHeight and imgWidth are ints that default to 0, so a post with no size set reports 0 by
     * 0, and no aspect ratio is computed here.
     */
    private int imgHeight;
    private String imgUrl;
    private int imgWidth;
    private String name;
    private String ownerId;
    private String postHtml;
    private String profileImageUrl;
    /**
     * The setter for this flag is named setIsAdmin rather than setAdmin, while the getter is
     * isAdmin.
     */
    private boolean admin;
    private boolean blockedUser;
    /**
     * Defaults to false, and this class does nothing to order pinned posts first.
     */
    private boolean pinned;

    public ArrayList<CommentsEntity> getComments() {
        return comments;
    }

    public void setComments(ArrayList<CommentsEntity> comments) {
        this.comments = comments;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseItemTitle() {
        return courseItemTitle;
    }

    public void setCourseItemTitle(String courseItemTitle) {
        this.courseItemTitle = courseItemTitle;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getPostHtml() {
        return postHtml;
    }

    public void setPostHtml(String postHtml) {
        this.postHtml = postHtml;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setIsAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isBlockedUser() {
        return blockedUser;
    }

    public void setBlockedUser(boolean blockedUser) {
        this.blockedUser = blockedUser;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
}
