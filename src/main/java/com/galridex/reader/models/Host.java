/*
 * Describes a live session host with four public String fields and passes it through a Parcel. The
 * Parcel constructor reads the fields in the same order that writeToParcel writes them.
 */
package com.galridex.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

/** Who hosts a live session; handed to its page in a Bundle. */
public class Host implements Parcelable {
    public String name;
    public String designation;
    public String bio;
    public String profilePicPath;

    /**
     * Leaves every field null, for callers that assign the public fields directly.
     */
    public Host() {
    }

    protected Host(Parcel in) {
        name = in.readString();
        designation = in.readString();
        bio = in.readString();
        profilePicPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a field that was never set travels as null and comes back
        // as null.
        dest.writeString(name);
        dest.writeString(designation);
        dest.writeString(bio);
        dest.writeString(profilePicPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Host> CREATOR = new Creator<Host>() {
        @Override
        public Host createFromParcel(Parcel in) {
            return new Host(in);
        }

        @Override
        public Host[] newArray(int size) {
            return new Host[size];
        }
    };
}
