/*
 * Immutable Parcelable pair of a title and a screen name string, written to and read from a Parcel
 * in that order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class FeaturedDataLayout implements Parcelable {
    final String mTitle;
    final String mScreenName;

    public FeaturedDataLayout(String title, String screenName) {
        mTitle = title;
        mScreenName = screenName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getScreenName() {
        return mScreenName;
    }

    @Override
    public String toString() {
        return "FeaturedDataLayout{" +
                "mTitle=" + mTitle +
                ",mScreenName=" + mScreenName +
                "}";
    }

    /**
     * Both fields are strings, so reversing the order on only one side raises no error and
     * silently swaps title and screen name.
     */
    public FeaturedDataLayout(Parcel in) {
        mTitle = in.readString();
        mScreenName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and the Parcel constructor reads that null back.
        dest.writeString(mTitle);
        dest.writeString(mScreenName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name to rebuild instances and to size typed arrays.
     */
    public static final Creator<FeaturedDataLayout> CREATOR = new Creator<FeaturedDataLayout>() {
        @Override
        public FeaturedDataLayout createFromParcel(Parcel in) {
            return new FeaturedDataLayout(in);
        }

        @Override
        public FeaturedDataLayout[] newArray(int size) {
            return new FeaturedDataLayout[size];
        }
    };
}
