/*
 * Holds one wallet entry as mutable fields. The title and both dates start as empty strings and
 * stay unparsed text, while amount and closingBalance are longs that start at 0.
 */
package com.galridex.reader.entities;

/**
 * One wallet credit: its amount, the balance after it, when it was given and when it expires.
 */
public class WalletTransactionEntity {
    private String title = "";
    /**
     * amount and closingBalance hold whole numbers only, and nothing here checks that
     * closingBalance follows from amount.
     */
    private long amount;
    private long closingBalance;
    private String date = "";
    private String expiryDate = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getClosingBalance() {
        return closingBalance;
    }

    public void setClosingBalance(long closingBalance) {
        this.closingBalance = closingBalance;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }
}
