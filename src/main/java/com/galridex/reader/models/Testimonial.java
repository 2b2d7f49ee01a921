/*
 * Describes one learner testimonial with four public String fields and sends it through a Parcel
 * to a live session's page.
 */
package com.galridex.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

/** What a learner said about a live session; handed to its page in a Bundle. */
public class Testimonial implements Parcelable {
    public String name;
    public String designation;
    public String testimonial;
    public String profilePicPath;

    /**
     * Leaves every field null so that callers can assign the public fields afterwards.
     */
    public Testimonial() {
    }

    /**
     * Reads name, designation, testimonial and profilePicPath in the order that writeToParcel
     * writes them. A field added to one method must be added at the same place in the other.
     */
    protected Testimonial(Parcel in) {
        name = in.readString();
        designation = in.readString();
        testimonial = in.readString();
        profilePicPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(designation);
        dest.writeString(testimonial);
        dest.writeString(profilePicPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Testimonial> CREATOR = new Creator<Testimonial>() {
        @Override
        public Testimonial createFromParcel(Parcel in) {
            return new Testimonial(in);
        }

        @Override
        public Testimonial[] newArray(int size) {
            return new Testimonial[size];
        }
    };
}
