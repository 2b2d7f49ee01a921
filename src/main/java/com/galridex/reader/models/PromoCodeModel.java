/*
 * Holds the promo code choices for one product as a Parcelable that nests ApplicablePromoCodesItem
 * entries. The Parcel constructor reads minOnePromoPresent, bestPromoCode and the list in the same
 * order that writeToParcel writes them, and CREATOR rebuilds instances.
 */
package com.galridex.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The promo codes that apply to one product: whether there is any, the best one and the list the
 * promo code sheet shows.
 */
public class PromoCodeModel implements Parcelable {
    private Boolean minOnePromoPresent;
    private String bestPromoCode;
    private List<ApplicablePromoCodesItem> applicablePromoCodes;

    protected PromoCodeModel(Parcel in) {
        minOnePromoPresent = (Boolean) in.readValue(Boolean.class.getClassLoader());
        bestPromoCode = in.readString();
        // createTypedArrayList builds each entry with ApplicablePromoCodesItem.CREATOR. A list
        // that was written as null comes back as null, not as an empty list.
        applicablePromoCodes = in.createTypedArrayList(ApplicablePromoCodesItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(minOnePromoPresent);
        dest.writeString(bestPromoCode);
        // A null list is passed on as null. The constructor then reads it back as null, so callers
        // of getApplicablePromoCodes must allow for null as well as for an empty list.
        dest.writeTypedList(applicablePromoCodes == null ? null : new ArrayList<>(applicablePromoCodes));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PromoCodeModel> CREATOR = new Creator<PromoCodeModel>() {
        @Override
        public PromoCodeModel createFromParcel(Parcel in) {
            return new PromoCodeModel(in);
        }

        @Override
        public PromoCodeModel[] newArray(int size) {
            return new PromoCodeModel[size];
        }
    };

    public Boolean getMinOnePromoPresent() {
        return minOnePromoPresent;
    }

    public String getBestPromoCode() {
        return bestPromoCode;
    }

    public List<ApplicablePromoCodesItem> getApplicablePromoCodes() {
        return applicablePromoCodes;
    }
}
