/*
 * Holds the wallet figures for an order as four nullable Doubles, with getters and setters and no
 * other logic.
 */
package com.galridex.reader.models;

/**
 * The wallet credits usable on an order: how many apply, what they are worth and the balance.
 */
public class Wallet {
    /**
     * Every field is a boxed Double that starts null, so a figure that is never set stays null.
     * Arithmetic on a getter's result unboxes it and throws NullPointerException when it is null.
     */
    private Double creditsApplicable;
    private Double creditsValue;
    private Double monetaryValue;
    private Double walletBalance;

    public Double getCreditsApplicable() {
        return creditsApplicable;
    }

    public void setCreditsApplicable(Double creditsApplicable) {
        this.creditsApplicable = creditsApplicable;
    }

    public Double getCreditsValue() {
        return creditsValue;
    }

    public void setCreditsValue(Double creditsValue) {
        this.creditsValue = creditsValue;
    }

    public Double getMonetaryValue() {
        return monetaryValue;
    }

    public void setMonetaryValue(Double monetaryValue) {
        this.monetaryValue = monetaryValue;
    }

    public Double getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(Double walletBalance) {
        this.walletBalance = walletBalance;
    }
}
