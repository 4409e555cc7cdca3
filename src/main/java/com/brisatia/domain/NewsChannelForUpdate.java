/*
 * Carries a channel id with a notify flag and a weight, and flattens the three to an Android
 * Parcel as long, byte, int; the Parcel constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class NewsChannelForUpdate implements Parcelable {

    final long mNewsChannelId;
    final boolean mNotify;
    final int mWeight;

    public NewsChannelForUpdate(long newsChannelId, boolean notify, int weight) {

        mNewsChannelId = newsChannelId;
        mNotify = notify;
        mWeight = weight;
    }

    // Getters

    public long getNewsChannelId() {
        return mNewsChannelId;
    }

    public boolean getNotify() {
        return mNotify;
    }

    public int getWeight() {
        return mWeight;
    }

    // To String

    @Override
    public String toString() {
        return "NewsChannelForUpdate{" +
                "mNewsChannelId=" + mNewsChannelId +
                ",mNotify=" + mNotify +
                ",mWeight=" + mWeight +
                '}';
    }

    // Parcelable Implementation

    public static final Parcelable.Creator<NewsChannelForUpdate> CREATOR = new Parcelable.Creator<NewsChannelForUpdate>() {

        public NewsChannelForUpdate createFromParcel(Parcel in) {
            return new NewsChannelForUpdate(in);
        }

        public NewsChannelForUpdate[] newArray(int size) {
            return new NewsChannelForUpdate[size];
        }

    };

    public NewsChannelForUpdate(Parcel in) {

        mNewsChannelId = in.readLong();
        // The flag travels as one byte: writeToParcel sends 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        mNotify = in.readByte() != 0;
        mWeight = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0, marking that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {

        out.writeLong(mNewsChannelId);
        out.writeByte((byte) (mNotify ? 1 : 0));
        out.writeInt(mWeight);
    }

}
