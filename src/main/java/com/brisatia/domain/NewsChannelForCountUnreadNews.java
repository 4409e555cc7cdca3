/*
 * Pairs a channel id with a timestamp and moves them across Android Parcels, sending the timestamp
 * as its millisecond count and rebuilding a Date from it on read.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class NewsChannelForCountUnreadNews implements Parcelable {

    final long mNewsChannelId;
    final Date mViewedAt;

    /**
     * viewedAt is kept by reference and must not be null when writeToParcel runs, because that
     * method calls getTime on it.
     */
    public NewsChannelForCountUnreadNews(long newsChannelId, Date viewedAt) {

        mNewsChannelId = newsChannelId;
        mViewedAt = viewedAt;
    }

    // Getters

    public long getNewsChannelId() {
        return mNewsChannelId;
    }

    public Date getViewedAt() {
        return mViewedAt;
    }

    // To String

    @Override
    public String toString() {
        return "NewsChannelForCountUnreadNews{" +
                "mNewsChannelId=" + mNewsChannelId +
                ",mViewedAt=" + mViewedAt +
                '}';
    }

    // Parcelable Implementation

    public static final Parcelable.Creator<NewsChannelForCountUnreadNews> CREATOR = new Parcelable.Creator<NewsChannelForCountUnreadNews>() {

        public NewsChannelForCountUnreadNews createFromParcel(Parcel in) {
            return new NewsChannelForCountUnreadNews(in);
        }

        public NewsChannelForCountUnreadNews[] newArray(int size) {
            return new NewsChannelForCountUnreadNews[size];
        }

    };

    public NewsChannelForCountUnreadNews(Parcel in) {

        mNewsChannelId = in.readLong();
        // A Date written as, for example, 5000 milliseconds comes back as new Date(5000), a fresh
        // object equal to the original.
        mViewedAt = new Date(in.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {

        out.writeLong(mNewsChannelId);
        out.writeLong(mViewedAt.getTime());
    }

}
