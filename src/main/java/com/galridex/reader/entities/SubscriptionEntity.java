/*
 * Holds one list row as mutable fields. It is not Serializable. Every String field starts empty,
 * so unset values read "", and both dates are kept as unparsed text.
 */
package com.galridex.reader.entities;

/**
 * One of the user's subscriptions or memberships as the subscriptions list shows it.
 */
public class SubscriptionEntity {
    private String subscriptionId = "";
    private String title = "";
    private String plan = "";
    private String status = "";
    /**
     * Has only a setter here, and reads 0 when never set.
     */
    private int paidCount;
    /**
     * Defaults to false when never set.
     */
    private boolean memv1;
    /**
     * Both dates are kept exactly as set; nothing here parses or formats them.
     */
    private String nextBillingDate = "";
    private String date = "";

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPaidCount(int paidCount) {
        this.paidCount = paidCount;
    }

    public boolean isMemv1() {
        return memv1;
    }

    public void setMemv1(boolean memv1) {
        this.memv1 = memv1;
    }

    public String getNextBillingDate() {
        return nextBillingDate;
    }

    public void setNextBillingDate(String nextBillingDate) {
        this.nextBillingDate = nextBillingDate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
