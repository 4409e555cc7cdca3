/*
 * Pairs a channel id with an int quantity and moves the pair across Android Parcels, writing the
 * long then the int and reading them back in that order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class NewsChannelCountUnreadNews implements Parcelable {

    final long mNewsChannelId;
    final int mQuantity;

    public NewsChannelCountUnreadNews(long newsChannelId, int quantity) {

        mNewsChannelId = newsChannelId;
        mQuantity = quantity;
    }

    // Getters

    public long getNewsChannelId() {
        return mNewsChannelId;
    }

    public int getQuantity() {
        return mQuantity;
    }

    // To String

    @Override
    public String toString() {
        return "NewsChannelCountUnreadNews{" +
                "mNewsChannelId=" + mNewsChannelId +
                ",mQuantity=" + mQuantity +
                '}';
    }

    // Parcelable Implementation

    public static final Parcelable.Creator<NewsChannelCountUnreadNews> CREATOR = new Parcelable.Creator<NewsChannelCountUnreadNews>() {

        public NewsChannelCountUnreadNews createFromParcel(Parcel in) {
            return new NewsChannelCountUnreadNews(in);
        }

        public NewsChannelCountUnreadNews[] newArray(int size) {
            return new NewsChannelCountUnreadNews[size];
        }

    };

    /**
     * Called from CREATOR; the reads must follow writeToParcel's order, long then int, or the
     * bytes of one value are taken as the other.
     */
    public NewsChannelCountUnreadNews(Parcel in) {

        mNewsChannelId = in.readLong();
        mQuantity = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 marks that the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {

        out.writeLong(mNewsChannelId);
        out.writeInt(mQuantity);
    }

}
