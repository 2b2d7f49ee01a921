/*
 * Holds one order's summary strings, a nullable promo discount, and two lists as mutable fields.
 * Most strings start empty, so unset values read as "", while promoDiscount, pickrrTrackingId and
 * both lists stay null until they are set.
 */
package com.galridex.reader.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One order in the purchase history: ids, amount, date, promo code and its items. Passed to the
 * order summary screen as a Serializable extra.
 */
public class PurchaseHistoryEntity implements Serializable {
    private String transactionId = "";
    private String orderId = "";
    private String paymentMode = "";
    /**
     * A string rather than a number, and no total is computed from the items here.
     */
    private String amount = "";
    private String date = "";
    /**
     * A boxed Double, so null (no value set) is distinct from 0.0, and unboxing it while it is
     * null throws a NullPointerException.
     */
    private Double promoDiscount;
    private String promoCode = "";
    private String pickrrTrackingId;
    private ArrayList<TrackItem> trackItemList;
    /**
     * A single string kept alongside purchasedItemsList; the two are set separately, and nothing
     * here keeps them in step.
     */
    private String items = "";
    /**
     * Serializing an order also serializes this list, which relies on PurchaseItemEntity being
     * Serializable.
     */
    private ArrayList<PurchaseItemEntity> purchasedItemsList;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Double getPromoDiscount() {
        return promoDiscount;
    }

    public void setPromoDiscount(Double promoDiscount) {
        this.promoDiscount = promoDiscount;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getPickrrTrackingId() {
        return pickrrTrackingId;
    }

    public void setPickrrTrackingId(String pickrrTrackingId) {
        this.pickrrTrackingId = pickrrTrackingId;
    }

    public ArrayList<TrackItem> getTrackItemList() {
        return trackItemList;
    }

    public void setTrackItemList(ArrayList<TrackItem> trackItemList) {
        this.trackItemList = trackItemList;
    }

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public ArrayList<PurchaseItemEntity> getPurchasedItemsList() {
        return purchasedItemsList;
    }

    public void setPurchasedItemsList(ArrayList<PurchaseItemEntity> purchasedItemsList) {
        this.purchasedItemsList = purchasedItemsList;
    }
}
