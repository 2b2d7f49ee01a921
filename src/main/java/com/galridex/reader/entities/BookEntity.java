/*
 * Carries every field the parsers fill for one store or library item: its identity and descriptive
 * text, pricing, counts, validity and availability flags, and nested variant and course lists. All
 * values pass through plain accessors with no checks, except isRecurringCheckoutV2, which reads
 * the allowSubscription flag instead of a field of its own. Several values are kept as raw JSON
 * text or as numeric Strings for readers to parse later. The class is Serializable, so a whole
 * item, lists included, can be handed on as one object as long as the list elements allow it.
 */
package com.galridex.reader.entities;

import com.galridex.reader.models.CoursePackageItem;
import java.util.ArrayList;

/** A store or library item: course, package, e-book, video or assessment, as the parsers fill it. */
public class BookEntity implements java.io.Serializable {

    /**
     * This id is null until set, unlike subject and courseType, which start empty.
     */
    private String bookId;
    /**
     * This is a separate String from bookId, and the class never compares the two or keeps them in
     * step.
     */
    private String bookIdExist;
    private String title;
    private String author;
    private String publisher;
    private String description;
    private String category;
    /**
     * This starts as the empty string, not null, so getSubject on a fresh entity returns "" and
     * returns null only if a caller sets null.
     */
    private String subject = "";
    private String thumbnailUrl;
    private String defaultCover;
    private String webUrlId;
    /**
     * Raw JSON text is kept as a String, and nothing here parses or validates it, so readers must
     * parse it themselves and handle malformed text.
     */
    private String bookJsonObject;
    private String bookType;
    private String productType;
    /**
     * Like subject, this defaults to the empty string, so comparing it with a course type on a
     * fresh entity compares against "" instead of throwing on null.
     */
    private String courseType = "";
    private String displayLanguage;
    /**
     * The size is a String, so a reader that wants a number must parse it and handle null or
     * non-numeric text.
     */
    private String sizeInMb;
    /**
     * This is a status String, and no fixed set of values is enforced here.
     */
    private String donloadStatus;
    private String videoUrl;
    /**
     * This int reads 0 until set, and no unit is fixed here, so the caller decides how to read and
     * format it.
     */
    private int videoDuration;
    /**
     * The question count is text, unlike the int counts below.
     */
    private String totalQuestionCount;
    /**
     * Price, mrp, discount, priceWithoutTax and setupFee are all Strings, so no arithmetic happens
     * here. Any total or discount a caller derives needs each value parsed first, and nothing
     * checks that the values agree with one another.
     */
    private String price;
    private String mrp;
    private String discount;
    private String priceWithoutTax;
    private String setupFee;
    /**
     * This reads 0 until set, and nothing links it to freeTrial, so an entity can hold trialDays 7
     * with freeTrial false.
     */
    private int trialDays;
    private boolean freeTrial;
    private String courseCreditLabel;
    /**
     * The rating is text while totalRatings is an int; the two are set separately and never
     * cross-checked.
     */
    private String rating;
    private int totalRatings;
    /**
     * userCount and usersCountPackage are two distinct ints, each 0 until set, and the class does
     * not prefer one over the other.
     */
    private int userCount;
    private int usersCountPackage;
    private int coursesCountPackage;
    private int discussionCount;
    /**
     * The value is stored as given, and nothing clamps it or checks its range.
     */
    private int courseProgress;
    private int liveTestCount;
    private int liveClassCount;
    /**
     * Validity and its type are two separate Strings, and nothing combines them here, so a caller
     * must pair a number with its type itself.
     */
    private String validity;
    private String validityType;
    private String sampleCertificatePath;
    /**
     * This is raw JSON array text, stored and returned unparsed, like courseTocItemsJsonArray
     * below.
     */
    private String sampleSectionJsonArray;
    private String courseTocItemsJsonArray;
    /**
     * Every boolean flag reads false until set, so an entity whose flag was never parsed behaves
     * as if that flag were off.
     */
    private boolean allowReview;
    /**
     * This is also the value isRecurringCheckoutV2 returns, so setting it changes both getters at
     * once.
     */
    private boolean allowSubscription;
    private boolean availableForMarket;
    private boolean availableForMembership;
    private boolean availableOnAndroid;
    private boolean certificate;
    private boolean expired;
    private boolean hasPhysicalGoods;
    private boolean hidePackageRibbon;
    /**
     * The setter is named setIsAllowOffLine while the getter is isAllowOffLine, so code that looks
     * up accessors by name must use these exact names.
     */
    private boolean allowOffLine;
    /**
     * As with allowOffLine, the setter carries an Is prefix: setIsSample pairs with isSample.
     */
    private boolean sample;
    private boolean pricingPlanAdded;
    /**
     * Nothing here checks this flag against whether productVariants is empty.
     */
    private boolean productVariant;
    private boolean singleClickCheckout;
    private boolean showValidity;
    /**
     * This starts as an empty list, so getProductVariants on a fresh entity returns an empty list
     * rather than null, and passing null to the setter replaces it with null.
     */
    private ArrayList<ProductVariantOld> productVariants = new ArrayList<>();
    /**
     * The same rule as productVariants applies: the list is empty by default, replaced whole by
     * the setter, and returned as the stored list itself, so adding to the result changes this
     * entity.
     */
    private ArrayList<CoursePackageItem> coursesPackage = new ArrayList<>();

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookIdExist() {
        return bookIdExist;
    }

    public void setBookIdExist(String bookIdExist) {
        this.bookIdExist = bookIdExist;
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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getDefaultCover() {
        return defaultCover;
    }

    public void setDefaultCover(String defaultCover) {
        this.defaultCover = defaultCover;
    }

    public String getWebUrlId() {
        return webUrlId;
    }

    public void setWebUrlId(String webUrlId) {
        this.webUrlId = webUrlId;
    }

    public String getBookJsonObject() {
        return bookJsonObject;
    }

    public void setBookJsonObject(String bookJsonObject) {
        this.bookJsonObject = bookJsonObject;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getDisplayLanguage() {
        return displayLanguage;
    }

    public void setDisplayLanguage(String displayLanguage) {
        this.displayLanguage = displayLanguage;
    }

    public String getSizeInMb() {
        return sizeInMb;
    }

    public void setSizeInMb(String sizeInMb) {
        this.sizeInMb = sizeInMb;
    }

    public String getDonloadStatus() {
        return donloadStatus;
    }

    public void setDonloadStatus(String donloadStatus) {
        this.donloadStatus = donloadStatus;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getTotalQuestionCount() {
        return totalQuestionCount;
    }

    public void setTotalQuestionCount(String totalQuestionCount) {
        this.totalQuestionCount = totalQuestionCount;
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

    public String getPriceWithoutTax() {
        return priceWithoutTax;
    }

    public void setPriceWithoutTax(String priceWithoutTax) {
        this.priceWithoutTax = priceWithoutTax;
    }

    public String getSetupFee() {
        return setupFee;
    }

    public void setSetupFee(String setupFee) {
        this.setupFee = setupFee;
    }

    public int getTrialDays() {
        return trialDays;
    }

    public void setTrialDays(int trialDays) {
        this.trialDays = trialDays;
    }

    public boolean isFreeTrial() {
        return freeTrial;
    }

    public void setFreeTrial(boolean freeTrial) {
        this.freeTrial = freeTrial;
    }

    public String getCourseCreditLabel() {
        return courseCreditLabel;
    }

    public void setCourseCreditLabel(String courseCreditLabel) {
        this.courseCreditLabel = courseCreditLabel;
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

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getUsersCountPackage() {
        return usersCountPackage;
    }

    public void setUsersCountPackage(int usersCountPackage) {
        this.usersCountPackage = usersCountPackage;
    }

    public int getCoursesCountPackage() {
        return coursesCountPackage;
    }

    public void setCoursesCountPackage(int coursesCountPackage) {
        this.coursesCountPackage = coursesCountPackage;
    }

    public int getDiscussionCount() {
        return discussionCount;
    }

    public void setDiscussionCount(int discussionCount) {
        this.discussionCount = discussionCount;
    }

    public int getCourseProgress() {
        return courseProgress;
    }

    public void setCourseProgress(int courseProgress) {
        this.courseProgress = courseProgress;
    }

    public int getLiveTestCount() {
        return liveTestCount;
    }

    public void setLiveTestCount(int liveTestCount) {
        this.liveTestCount = liveTestCount;
    }

    public int getLiveClassCount() {
        return liveClassCount;
    }

    public void setLiveClassCount(int liveClassCount) {
        this.liveClassCount = liveClassCount;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getValidityType() {
        return validityType;
    }

    public void setValidityType(String validityType) {
        this.validityType = validityType;
    }

    public String getSampleCertificatePath() {
        return sampleCertificatePath;
    }

    public void setSampleCertificatePath(String sampleCertificatePath) {
        this.sampleCertificatePath = sampleCertificatePath;
    }

    public String getSampleSectionJsonArray() {
        return sampleSectionJsonArray;
    }

    public void setSampleSectionJsonArray(String sampleSectionJsonArray) {
        this.sampleSectionJsonArray = sampleSectionJsonArray;
    }

    public String getCourseTocItemsJsonArray() {
        return courseTocItemsJsonArray;
    }

    public void setCourseTocItemsJsonArray(String courseTocItemsJsonArray) {
        this.courseTocItemsJsonArray = courseTocItemsJsonArray;
    }

    public boolean isAllowReview() {
        return allowReview;
    }

    public void setAllowReview(boolean allowReview) {
        this.allowReview = allowReview;
    }

    public boolean isAllowSubscription() {
        return allowSubscription;
    }

    public void setAllowSubscription(boolean allowSubscription) {
        this.allowSubscription = allowSubscription;
    }

    public boolean isAvailableForMarket() {
        return availableForMarket;
    }

    public void setAvailableForMarket(boolean availableForMarket) {
        this.availableForMarket = availableForMarket;
    }

    public boolean isAvailableForMembership() {
        return availableForMembership;
    }

    public void setAvailableForMembership(boolean availableForMembership) {
        this.availableForMembership = availableForMembership;
    }

    public boolean isAvailableOnAndroid() {
        return availableOnAndroid;
    }

    public void setAvailableOnAndroid(boolean availableOnAndroid) {
        this.availableOnAndroid = availableOnAndroid;
    }

    public boolean isCertificate() {
        return certificate;
    }

    public void setCertificate(boolean certificate) {
        this.certificate = certificate;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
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

    public boolean isAllowOffLine() {
        return allowOffLine;
    }

    public void setIsAllowOffLine(boolean allowOffLine) {
        this.allowOffLine = allowOffLine;
    }

    public boolean isSample() {
        return sample;
    }

    public void setIsSample(boolean sample) {
        this.sample = sample;
    }

    public boolean isPricingPlanAdded() {
        return pricingPlanAdded;
    }

    public void setPricingPlanAdded(boolean pricingPlanAdded) {
        this.pricingPlanAdded = pricingPlanAdded;
    }

    public boolean isProductVariant() {
        return productVariant;
    }

    public void setProductVariant(boolean productVariant) {
        this.productVariant = productVariant;
    }

    public boolean isSingleClickCheckout() {
        return singleClickCheckout;
    }

    public void setSingleClickCheckout(boolean singleClickCheckout) {
        this.singleClickCheckout = singleClickCheckout;
    }

    public boolean isShowValidity() {
        return showValidity;
    }

    public void setShowValidity(boolean showValidity) {
        this.showValidity = showValidity;
    }

    /**
     * This returns the stored list, not a copy. Serializing the entity also serializes these
     * elements, so they must be Serializable.
     */
    public ArrayList<ProductVariantOld> getProductVariants() {
        return productVariants;
    }

    /**
     * This replaces the reference, so a later change to the caller's list also shows here.
     */
    public void setProductVariants(ArrayList<ProductVariantOld> productVariants) {
        this.productVariants = productVariants;
    }

    public ArrayList<CoursePackageItem> getCoursesPackage() {
        return coursesPackage;
    }

    public void setCoursesPackage(ArrayList<CoursePackageItem> coursesPackage) {
        this.coursesPackage = coursesPackage;
    }

    /**
     * Recurring (subscription) checkout applies to an item that carries a pricing plan, which is
     * what allowSubscription records while parsing its variants.
     */
    public boolean isRecurringCheckoutV2() {
        // There is no field of its own, so the answer always follows the latest
        // setAllowSubscription call and is false on a fresh entity.
        return allowSubscription;
    }

}
