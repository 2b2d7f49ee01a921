/*
 * Moves a plan between screens through Android's Parcel. writeToParcel writes the nine fields in a
 * fixed order, and the protected Parcel constructor reads them back in the same order; Android
 * calls CREATOR to rebuild an instance. Strings use writeString and readString, while the boxed
 * Integer, Boolean and Doubles use writeValue and readValue, so a null stays null across the round
 * trip. Only the recur period and the three amounts have setters.
 */
package com.galridex.reader.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recurring plan of a membership (monthly or yearly): its price, discount, gateway and the
 * gateway's plan id. Filled from the membership JSON and passed to the gateway screens as a
 * Parcelable extra.
 */
public class Subscription implements Parcelable {
    private String subscriptionRecurPeriod = "";
    /**
     * Boxed types let a missing value be null. The getters then return null, and unboxing such a
     * value into a primitive throws NullPointerException.
     */
    private Integer subscriptionInterval;
    private String subscriptionPlanId;
    private String paymentGateway;
    private String paymentGatewayKeyId;
    private Boolean enabled;
    private Double subscriptionAmount;
    private Double subscriptionDiscount;
    private Double subscriptionDiscountedAmount;

    /**
     * Leaves every field null except subscriptionRecurPeriod, which starts as an empty string.
     */
    public Subscription() {
    }

    /**
     * Reads must follow writeToParcel's order exactly. Adding or reordering a field in only one of
     * the two methods shifts every later value and can give wrong values or a ClassCastException.
     */
    protected Subscription(Parcel in) {
        subscriptionRecurPeriod = in.readString();
        // readValue returns Object, so each read is cast to the boxed type that was written at the
        // same position.
        subscriptionInterval = (Integer) in.readValue(Integer.class.getClassLoader());
        subscriptionPlanId = in.readString();
        paymentGateway = in.readString();
        paymentGatewayKeyId = in.readString();
        enabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        subscriptionAmount = (Double) in.readValue(Double.class.getClassLoader());
        subscriptionDiscount = (Double) in.readValue(Double.class.getClassLoader());
        subscriptionDiscountedAmount = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a recur period set to null comes back as null, not as the
        // empty default.
        dest.writeString(subscriptionRecurPeriod);
        dest.writeValue(subscriptionInterval);
        dest.writeString(subscriptionPlanId);
        dest.writeString(paymentGateway);
        dest.writeString(paymentGatewayKeyId);
        dest.writeValue(enabled);
        dest.writeValue(subscriptionAmount);
        dest.writeValue(subscriptionDiscount);
        dest.writeValue(subscriptionDiscountedAmount);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when it unparcels the class, so the name and
     * the public static final modifiers must stay.
     */
    public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel in) {
            return new Subscription(in);
        }

        @Override
        public Subscription[] newArray(int size) {
            // Only allocates the array; every slot starts as null.
            return new Subscription[size];
        }
    };

    public String getSubscriptionRecurPeriod() {
        return subscriptionRecurPeriod;
    }

    public void setSubscriptionRecurPeriod(String subscriptionRecurPeriod) {
        this.subscriptionRecurPeriod = subscriptionRecurPeriod;
    }

    public Integer getSubscriptionInterval() {
        return subscriptionInterval;
    }

    public String getSubscriptionPlanId() {
        return subscriptionPlanId;
    }

    public String getPaymentGateway() {
        return paymentGateway;
    }

    public String getPaymentGatewayKeyId() {
        return paymentGatewayKeyId;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Double getSubscriptionAmount() {
        return subscriptionAmount;
    }

    public void setSubscriptionAmount(Double subscriptionAmount) {
        this.subscriptionAmount = subscriptionAmount;
    }

    public Double getSubscriptionDiscount() {
        return subscriptionDiscount;
    }

    public void setSubscriptionDiscount(Double subscriptionDiscount) {
        this.subscriptionDiscount = subscriptionDiscount;
    }

    public Double getSubscriptionDiscountedAmount() {
        return subscriptionDiscountedAmount;
    }

    public void setSubscriptionDiscountedAmount(Double subscriptionDiscountedAmount) {
        this.subscriptionDiscountedAmount = subscriptionDiscountedAmount;
    }
}
