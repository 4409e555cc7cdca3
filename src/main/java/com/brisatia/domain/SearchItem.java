/*
 * Holds one search-history entry, with its id, type, text and creation date, and moves it through
 * Android parcels. writeToParcel writes the id, type and text, then the date as a millisecond
 * long, and the Parcel constructor reads them back in that order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One entry of the search history, of a given type (such as "my-product").
 */
public final class SearchItem implements Parcelable {

    final long mId;
    final String mType;
    final String mText;
    /**
     * Must be non-null before writing to a parcel, because writeToParcel calls getTime() on it. A
     * read always yields a Date.
     */
    final Date mCreatedAt;

    public SearchItem(long id,
                      String type,
                      String text,
                      Date createdAt) {
        mId = id;
        mType = type;
        mText = text;
        mCreatedAt = createdAt;
    }

    public long getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getText() {
        return mText;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        return "SearchItem{" +
                "mId=" + mId +
                ",mType=" + mType +
                ",mText=" + mText +
                ",mCreatedAt=" + mCreatedAt +
        "}";
    }

    /**
     * createFromParcel rebuilds the entry through the Parcel constructor.
     */
    public static final Parcelable.Creator<SearchItem> CREATOR = new Parcelable.Creator<SearchItem>() {
        @Override
        public SearchItem createFromParcel(Parcel in) {
            return new SearchItem(in);
        }

        @Override
        public SearchItem[] newArray(int size) {
            return new SearchItem[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public SearchItem(Parcel in) {
        mId = in.readLong();
        mType = in.readString();
        mText = in.readString();
        // For example, a date written as getTime() 1000 comes back as new Date(1000). It is the
        // same instant, but a different Date object.
        mCreatedAt = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mType);
        dest.writeString(mText);
        dest.writeLong(mCreatedAt.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
