/*
 * Holds one entry of a course's table of contents as plain mutable state, and CourseTocParent
 * groups such entries under a parent entry as its children. Every field is private and has a
 * getter and setter pair that stores and returns the value unchanged, with no validation, defaults
 * or derived values. Unset fields keep Java defaults: null for strings, 0 for numbers and false
 * for flags. It implements Serializable, and all of its fields are primitives or String.
 */
package com.galridex.reader.entities;

public class CourseTocItem implements java.io.Serializable {
    /**
     * Kept as an unparsed JSON string. This class never reads or checks it, so callers must parse
     * it when they use it.
     */
    private String activityDataJson;
    /**
     * Starts at 0, and the setter accepts any int, so any range limit is up to callers.
     */
    private int downloadProgress;
    /**
     * A free-form string with no fixed set of values checked here; it is null until set.
     */
    private String downloadStatus;
    /**
     * The drip day counts and the two drip dates are independent fields, and nothing here keeps
     * them consistent with each other.
     */
    private int dripDays;
    private long dripEndDate;
    private int dripTotalDays;
    /**
     * Spelled dripdate with a lower-case d, so its accessors are getDripdate and setDripdate,
     * unlike getDripEndDate.
     */
    private long dripdate;
    private String id;
    /**
     * The int resourceId is stored separately from the string id, and neither is derived from the
     * other.
     */
    private int resourceId;
    private String subTitle;
    private String testStatus;
    private String title;
    private String type;
    private int videoDuration;
    /**
     * videoDuration is an int while this is a long, so arithmetic that mixes the two widens to
     * long; this class fixes no unit for either.
     */
    private long videoSeekPosition;
    private String videoType;
    /**
     * These flags default to false, so an item whose flags were never set reads as not completed,
     * not locked and not new.
     */
    private boolean completed;
    private boolean forceVideoCompletion;
    private boolean locked;
    /**
     * Kept apart from locked, and the class never combines the two, so callers decide how they
     * interact.
     */
    private boolean sequenceLocked;
    private boolean newItem;
    private boolean prerequisite;
    private boolean showDownloadIcon;
    private String commentId;
    private String postId;
    private String postInstruction;
    /**
     * An int that is only replaced through its setter and is never added to here.
     */
    private int totalTimeSpent;

    public String getActivityDataJson() {
        return activityDataJson;
    }

    public void setActivityDataJson(String activityDataJson) {
        this.activityDataJson = activityDataJson;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDripDays() {
        return dripDays;
    }

    public void setDripDays(int dripDays) {
        this.dripDays = dripDays;
    }

    public long getDripEndDate() {
        return dripEndDate;
    }

    public void setDripEndDate(long dripEndDate) {
        this.dripEndDate = dripEndDate;
    }

    public int getDripTotalDays() {
        return dripTotalDays;
    }

    public void setDripTotalDays(int dripTotalDays) {
        this.dripTotalDays = dripTotalDays;
    }

    public long getDripdate() {
        return dripdate;
    }

    public void setDripdate(long dripdate) {
        this.dripdate = dripdate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTestStatus() {
        return testStatus;
    }

    public void setTestStatus(String testStatus) {
        this.testStatus = testStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public long getVideoSeekPosition() {
        return videoSeekPosition;
    }

    public void setVideoSeekPosition(long videoSeekPosition) {
        this.videoSeekPosition = videoSeekPosition;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isForceVideoCompletion() {
        return forceVideoCompletion;
    }

    public void setForceVideoCompletion(boolean forceVideoCompletion) {
        this.forceVideoCompletion = forceVideoCompletion;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isSequenceLocked() {
        return sequenceLocked;
    }

    public void setSequenceLocked(boolean sequenceLocked) {
        this.sequenceLocked = sequenceLocked;
    }

    public boolean isNewItem() {
        return newItem;
    }

    public void setNewItem(boolean newItem) {
        this.newItem = newItem;
    }

    public boolean isPrerequisite() {
        return prerequisite;
    }

    public void setPrerequisite(boolean prerequisite) {
        this.prerequisite = prerequisite;
    }

    public boolean isShowDownloadIcon() {
        return showDownloadIcon;
    }

    public void setShowDownloadIcon(boolean showDownloadIcon) {
        this.showDownloadIcon = showDownloadIcon;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPostInstruction() {
        return postInstruction;
    }

    public void setPostInstruction(String postInstruction) {
        this.postInstruction = postInstruction;
    }

    public int getTotalTimeSpent() {
        return totalTimeSpent;
    }

    public void setTotalTimeSpent(int totalTimeSpent) {
        this.totalTimeSpent = totalTimeSpent;
    }
}
