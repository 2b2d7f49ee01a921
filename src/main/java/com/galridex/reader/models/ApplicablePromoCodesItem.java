/*
 * Carries one promo code offer with nullable numbers and passes it between components as a
 * Parcelable. The Parcel constructor reads the four fields in the same order that writeToParcel
 * writes them, and Android rebuilds instances through CREATOR. The getters only expose the values,
 * and there are no setters.
 */
package com.galridex.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One promo code that applies to the product: its percentage, the cap on the discount and the
 * amount left to pay with it.
 */
public class ApplicablePromoCodesItem implements Parcelable {
    private String code;
    private Double discountValue;
    private Double maxDiscountValue;
    private Double discountedAmount;

    protected ApplicablePromoCodesItem(Parcel in) {
        code = in.readString();
        // readValue paired with writeValue keeps a null Double null across the parcel, so a
        // missing figure arrives as null and not as 0. writeDouble takes a primitive and would
        // throw on a null field.
        discountValue = (Double) in.readValue(Double.class.getClassLoader());
        maxDiscountValue = (Double) in.readValue(Double.class.getClassLoader());
        discountedAmount = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeValue(discountValue);
        dest.writeValue(maxDiscountValue);
        dest.writeValue(discountedAmount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApplicablePromoCodesItem> CREATOR = new Creator<ApplicablePromoCodesItem>() {
        @Override
        public ApplicablePromoCodesItem createFromParcel(Parcel in) {
            return new ApplicablePromoCodesItem(in);
        }

        @Override
        public ApplicablePromoCodesItem[] newArray(int size) {
            return new ApplicablePromoCodesItem[size];
        }
    };

    public String getCode() {
        return code;
    }

    public Double getDiscountValue() {
        return discountValue;
    }

    public Double getMaxDiscountValue() {
        return maxDiscountValue;
    }

    public Double getDiscountedAmount() {
        return discountedAmount;
    }
}
