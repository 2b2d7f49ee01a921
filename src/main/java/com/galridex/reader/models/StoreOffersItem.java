/*
 * Holds one offer banner as an immutable pair of strings, set once in the constructor, and passes
 * it through a Parcel.
 */
package com.galridex.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

/** An offer banner of the store carousel: its image and the link it opens. */
public class StoreOffersItem implements Parcelable {

    private final String imageUrl;
    private final String url;

    public StoreOffersItem(String imageUrl, String url) {
        this.imageUrl = imageUrl;
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(imageUrl);
        out.writeString(url);
    }

    public static final Creator<StoreOffersItem> CREATOR = new Creator<StoreOffersItem>() {
        @Override
        public StoreOffersItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString yields imageUrl and
            // the second yields url. This matches the order in which writeToParcel writes them,
            // and swapping the arguments would swap the two values.
            return new StoreOffersItem(in.readString(), in.readString());
        }

        @Override
        public StoreOffersItem[] newArray(int size) {
            return new StoreOffersItem[size];
        }
    };
}
