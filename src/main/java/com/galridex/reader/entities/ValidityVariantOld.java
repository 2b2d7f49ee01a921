/*
 * Holds one option as a flat, mutable record. Prices are Strings, validity is split across
 * validityDays, validityHours and validityType, and the recurring terms across recurInterval and
 * recurPeriod. No member checks that these fields agree, so the code that reads them decides which
 * ones apply. Object fields start null and numeric fields start at 0.
 */
package com.galridex.reader.entities;

/** One validity option (price, period, pricing plan) of a product variant. */
public class ValidityVariantOld implements java.io.Serializable {

    private String id;
    private String label;
    /**
     * Stored as text, so code that computes totals must parse it and handle null when it was never
     * set.
     */
    private String price;
    private String mrp;
    private String discount;
    private String priceWithoutTax;
    private String courseCreditLabel;
    private boolean pgChargesLearner;
    /**
     * Independent of pgChargesLearner: nothing here zeroes the percentage when the flag is false,
     * so the two can disagree.
     */
    private double pgChargesLearnerPercent;
    /**
     * validityDays and validityHours are separate ints, each 0 when unset. No method converts
     * between them or combines them.
     */
    private int validityDays;
    private int validityHours;
    private String validityType;
    private String pricingPlanType;
    /**
     * freeTrial, trialDays and setupFee share their names with fields on ShoppingCartOrderEntity,
     * but nothing here copies values between the two classes.
     */
    private boolean freeTrial;
    private int trialDays;
    private String setupFee;
    /**
     * Unlike Subscription's boxed interval, this one cannot be null and reads 0 when never set. No
     * check ties it to recurPeriod.
     */
    private int recurInterval;
    private String recurPeriod;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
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

    public String getCourseCreditLabel() {
        return courseCreditLabel;
    }

    public void setCourseCreditLabel(String courseCreditLabel) {
        this.courseCreditLabel = courseCreditLabel;
    }

    public boolean isPgChargesLearner() {
        return pgChargesLearner;
    }

    public void setPgChargesLearner(boolean pgChargesLearner) {
        this.pgChargesLearner = pgChargesLearner;
    }

    public double getPgChargesLearnerPercent() {
        return pgChargesLearnerPercent;
    }

    public void setPgChargesLearnerPercent(double pgChargesLearnerPercent) {
        this.pgChargesLearnerPercent = pgChargesLearnerPercent;
    }

    public int getValidityDays() {
        return validityDays;
    }

    public void setValidityDays(int validityDays) {
        this.validityDays = validityDays;
    }

    public int getValidityHours() {
        return validityHours;
    }

    public void setValidityHours(int validityHours) {
        this.validityHours = validityHours;
    }

    public String getValidityType() {
        return validityType;
    }

    public void setValidityType(String validityType) {
        this.validityType = validityType;
    }

    public String getPricingPlanType() {
        return pricingPlanType;
    }

    public void setPricingPlanType(String pricingPlanType) {
        this.pricingPlanType = pricingPlanType;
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

    public int getRecurInterval() {
        return recurInterval;
    }

    public void setRecurInterval(int recurInterval) {
        this.recurInterval = recurInterval;
    }

    public String getRecurPeriod() {
        return recurPeriod;
    }

    public void setRecurPeriod(String recurPeriod) {
        this.recurPeriod = recurPeriod;
    }

}
