/*
 * Carries the result of redeeming one promo code as a Parcelable with nullable fields. The Parcel
 * constructor reads valid, id, code and discount in the same order that writeToParcel writes them.
 * Adding or moving a field means changing both methods, and CREATOR rebuilds instances from a
 * Parcel.
 */
package com.galridex.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to a promo code redeem on the single-item checkout: whether the code is valid, its
 * id and the discount it gives.
 */
public class AppliedPromoCode implements Parcelable {
    private Boolean valid;
    private String id;
    private String code;
    private Double discount;

    protected AppliedPromoCode(Parcel in) {
        // valid is a boxed Boolean sent with writeValue, so a null survives the trip. Callers that
        // test it have to handle null before unboxing.
        valid = (Boolean) in.readValue(Boolean.class.getClassLoader());
        id = in.readString();
        code = in.readString();
        discount = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(valid);
        dest.writeString(id);
        dest.writeString(code);
        dest.writeValue(discount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppliedPromoCode> CREATOR = new Creator<AppliedPromoCode>() {
        @Override
        public AppliedPromoCode createFromParcel(Parcel in) {
            return new AppliedPromoCode(in);
        }

        @Override
        public AppliedPromoCode[] newArray(int size) {
            return new AppliedPromoCode[size];
        }
    };

    public Boolean getValid() {
        return valid;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public Double getDiscount() {
        return discount;
    }
}
