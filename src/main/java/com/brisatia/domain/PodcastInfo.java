/*
 * Holds three strings and moves them across Android Parcels, writing and reading them in the same
 * fixed order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class PodcastInfo implements Parcelable {

    final String mAuthor;
    final String mLink;
    final String mCopyright;

    /**
     * Strings are stored as given; null is allowed and survives parceling, since writeString and
     * readString carry null through as null.
     */
    public PodcastInfo(String author, String link, String copyright) {

        mAuthor = author;
        mLink = link;
        mCopyright = copyright;
    }

    // Getters

    public String getAuthor() {
        return mAuthor;
    }

    public String getLink() {
        return mLink;
    }

    public String getCopyright() {
        return mCopyright;
    }

    // To String

    @Override
    public String toString() {
        return "PodcastInfo{" +
                "mAuthor=" + mAuthor +
                ",mLink=" + mLink +
                ",mCopyright=" + mCopyright +
                '}';
    }

    // Parcelable Implementation

    public static final Parcelable.Creator<PodcastInfo> CREATOR = new Parcelable.Creator<PodcastInfo>() {

        public PodcastInfo createFromParcel(Parcel in) {
            return new PodcastInfo(in);
        }

        public PodcastInfo[] newArray(int size) {
            return new PodcastInfo[size];
        }

    };

    /**
     * Reads the three strings in the order writeToParcel writes them. Because all three share one
     * type, a mismatched order would not fail but would silently swap values.
     */
    public PodcastInfo(Parcel in) {

        mAuthor = in.readString();
        mLink = in.readString();
        mCopyright = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 marks that the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {

        out.writeString(mAuthor);
        out.writeString(mLink);
        out.writeString(mCopyright);
    }

}
