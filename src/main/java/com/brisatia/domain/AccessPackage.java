/*
 * An immutable value holding an access package id and name that can travel in a Parcel.
 * writeToParcel and the Parcel constructor must list the fields in the same order, long then
 * string, for CREATOR to rebuild an equal object.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An access package of the customer's subscriptions: which content the customer may open.
 */
public final class AccessPackage implements Parcelable {

    final long mId;
    final String mName;

    public AccessPackage(long id,
                         String name) {
        mId = id;
        mName = name;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "AccessPackage{" +
                "mId=" + mId +
                ",mName=" + mName +
        "}";
    }

    public static final Parcelable.Creator<AccessPackage> CREATOR = new Parcelable.Creator<AccessPackage>() {
        @Override
        public AccessPackage createFromParcel(Parcel in) {
            return new AccessPackage(in);
        }

        @Override
        public AccessPackage[] newArray(int size) {
            return new AccessPackage[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public AccessPackage(Parcel in) {
        mId = in.readLong();
        // readString gives back null when a null name was written, so a null name survives the
        // round trip.
        mName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
    }

    @Override
    public int describeContents() {
        // No field is a file descriptor, so no content flags are reported.
        return 0;
    }
}
