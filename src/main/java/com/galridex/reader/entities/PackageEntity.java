/*
 * Holds a store package's descriptive, price and count fields for display, and every field is a
 * String. Because price, mrp and discount are all strings, any arithmetic between them needs the
 * caller to parse them first. The class is Serializable.
 */
package com.galridex.reader.entities;

/** A store package as its detail page shows it, with the counts of what it holds. */
public class PackageEntity implements java.io.Serializable {

    private String packageId;
    private String packageTitle;
    private String publisher;
    private String description;
    private String thumbnailUrl;
    private String webUrlId;
    /**
     * price, mrp and discount are independent fields, and discount is never derived from price and
     * mrp here.
     */
    private String price;
    private String mrp;
    private String discount;
    /**
     * Kept as an unparsed string, so callers that need its structure must parse it themselves.
     */
    private String packageObject;
    /**
     * The four counts start as "0" rather than null, so counts that were never set show 0 and
     * parse as an integer without a null check, unless a setter later replaced them with null.
     */
    private String bookCount = "0";
    private String courseCount = "0";
    private String assessmentCount = "0";
    private String videoCount = "0";

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageTitle() {
        return packageTitle;
    }

    public void setPackageTitle(String packageTitle) {
        this.packageTitle = packageTitle;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getWebUrlId() {
        return webUrlId;
    }

    public void setWebUrlId(String webUrlId) {
        this.webUrlId = webUrlId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPackageObject() {
        return packageObject;
    }

    public void setPackageObject(String packageObject) {
        this.packageObject = packageObject;
    }

    public String getBookCount() {
        return bookCount;
    }

    public void setBookCount(String bookCount) {
        this.bookCount = bookCount;
    }

    public String getCourseCount() {
        return courseCount;
    }

    public void setCourseCount(String courseCount) {
        this.courseCount = courseCount;
    }

    public String getAssessmentCount() {
        return assessmentCount;
    }

    public void setAssessmentCount(String assessmentCount) {
        this.assessmentCount = assessmentCount;
    }

    public String getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(String videoCount) {
        this.videoCount = videoCount;
    }

}
