/*
 * Holds one report row. Every field is a String that starts as "", so unset values read empty.
 * Amount, date and status stay as text and are never parsed here.
 */
package com.galridex.reader.entities;

/**
 * One sale in the affiliate's transactions report.
 */
public class TransactionEntity {
    private String orderId = "";
    /**
     * txnId and profilePicUrl are written through their setters only; this class has no getters
     * for them.
     */
    private String txnId = "";
    private String amount = "";
    private String channel = "";
    private String status = "";
    private String date = "";
    private String userName = "";
    /**
     * Stored as given, with no formatting or check.
     */
    private String userPhone = "";
    /**
     * A single String rather than a list; how several items are joined is decided by the code that
     * sets it.
     */
    private String items = "";
    private String profilePicUrl = "";

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }
}
