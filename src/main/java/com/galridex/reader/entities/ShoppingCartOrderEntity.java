/*
 * Holds one line as plain mutable fields. Most String fields start as empty strings, so a field
 * that was never set reads "" rather than null; priceWithoutTax and setupFee have no initialiser
 * and start as null. Prices, discount and rating are stored as text, so any arithmetic happens in
 * the code that reads them. Setters accept null and overwrite the empty default, so the non-null
 * default holds only until a caller passes null.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/**
 * One cart line or single checkout item: the product's stored JSON and the prices and labels the
 * cart and checkout screens show. Kept in the session's cart list (Gson) and passed between
 * screens as a Serializable extra ("ITEM").
 */
public class ShoppingCartOrderEntity implements Serializable {
    private String itemId = "";
    private String itemName = "";
    private String itemType = "";
    /**
     * Carries the whole product as a JSON string that this class never parses. It can disagree
     * with the separate fields below if only one side is updated.
     */
    private String itemJsonObject = "";
    private String category = "";
    private String courseType = "";
    private String publisher = "";
    private String imageSrc = "";
    private String title = "";
    private String thumbnailUrl = "";
    /**
     * mrp, discount and subTotal are text starting as "", so code that parses them must handle an
     * empty string as well as a number.
     */
    private String mrp = "";
    private String discount = "";
    private String subTotal = "";
    /**
     * Has no initialiser, unlike the other price strings, so it is null until set.
     */
    private String priceWithoutTax;
    /**
     * Rating is a String while totalRatings is an int; until set they read "" and 0.
     */
    private String rating = "";
    private int totalRatings;
    private boolean allowReview;
    private boolean hasPhysicalGoods;
    private boolean hidePackageRibbon;
    /**
     * Reads 0 when never set, so 0 cannot tell a package with no courses from an item that is not
     * a package.
     */
    private int courseCountInPackage;
    private boolean freeTrial;
    /**
     * Nothing ties this count to freeTrial, so a non-zero trialDays can sit beside freeTrial set
     * to false.
     */
    private int trialDays;
    /**
     * Null until set, like priceWithoutTax.
     */
    private String setupFee;
    private boolean recurringCheckoutV2;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemJsonObject() {
        return itemJsonObject;
    }

    public void setItemJsonObject(String itemJsonObject) {
        this.itemJsonObject = itemJsonObject;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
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

    public String getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public String getPriceWithoutTax() {
        return priceWithoutTax;
    }

    public void setPriceWithoutTax(String priceWithoutTax) {
        this.priceWithoutTax = priceWithoutTax;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public int getTotalRatings() {
        return totalRatings;
    }

    public void setTotalRatings(int totalRatings) {
        this.totalRatings = totalRatings;
    }

    public boolean isAllowReview() {
        return allowReview;
    }

    public void setAllowReview(boolean allowReview) {
        this.allowReview = allowReview;
    }

    public boolean isHasPhysicalGoods() {
        return hasPhysicalGoods;
    }

    public void setHasPhysicalGoods(boolean hasPhysicalGoods) {
        this.hasPhysicalGoods = hasPhysicalGoods;
    }

    public boolean isHidePackageRibbon() {
        return hidePackageRibbon;
    }

    public void setHidePackageRibbon(boolean hidePackageRibbon) {
        this.hidePackageRibbon = hidePackageRibbon;
    }

    public int getCourseCountInPackage() {
        return courseCountInPackage;
    }

    public void setCourseCountInPackage(int courseCountInPackage) {
        this.courseCountInPackage = courseCountInPackage;
    }

    public boolean isFreeTrial() {
        return freeTrial;
    }

    public void setFreeTrial(boolean freeTrial) {
        this.freeTrial = freeTrial;
    }

    public int getTrialDays() {
        return trialDays;
    }

    public void setTrialDays(int trialDays) {
        this.trialDays = trialDays;
    }

    public String getSetupFee() {
        return setupFee;
    }

    public void setSetupFee(String setupFee) {
        this.setupFee = setupFee;
    }

    public boolean isRecurringCheckoutV2() {
        return recurringCheckoutV2;
    }

    public void setRecurringCheckoutV2(boolean recurringCheckoutV2) {
        this.recurringCheckoutV2 = recurringCheckoutV2;
    }
}
