/*
 * Carries one channel record (two long ids, two strings, three flags, two ints, a string-to-string
 * map and three timestamps) and moves it across Android Parcels. writeToParcel flattens the
 * thirteen fields in one fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order. The two lists must change together, because Parcel values carry no
 * names. Nothing here checks or converts values; they are kept as given.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;

public final class NewsChannel implements Parcelable {

    final long mId;
    final long mNewsChannelId;
    final String mName;
    final String mIcon;
    final boolean mFollowing;
    final boolean mNotify;
    final int mWeight;
    final int mAmountUnread;
    final HashMap<String, String> mAdsData;
    final boolean mFreeContent;
    final Date mViewedAt;
    final Date mCreatedAt;
    final Date mUpdatedAt;

    /**
     * Stores each argument as given, with no null checks. The three Date arguments must be
     * non-null before the object is written to a Parcel, since writeToParcel calls getTime on
     * each.
     */
    public NewsChannel(long id, long newsChannelId, String name, String icon, boolean following, boolean notify,
                              int weight, int amountUnread, HashMap<String, String> adsData, boolean freeContent,
                              Date viewedAt, Date createdAt, Date updatedAt) {

        mId = id;
        mNewsChannelId = newsChannelId;
        mName = name;
        mIcon = icon;
        mFollowing = following;
        mNotify = notify;
        mWeight = weight;
        mAmountUnread = amountUnread;
        mAdsData = adsData;
        mFreeContent = freeContent;
        mViewedAt = viewedAt;
        mCreatedAt = createdAt;
        mUpdatedAt = updatedAt;
    }

    // Getters

    public long getId() {
        return mId;
    }

    public long getNewsChannelId() {
        return mNewsChannelId;
    }

    public String getName() {
        return mName;
    }

    public String getIcon() {
        return mIcon;
    }

    public boolean getFollowing() {
        return mFollowing;
    }

    public boolean getNotify() {
        return mNotify;
    }

    public int getWeight() {
        return mWeight;
    }

    public int getAmountUnread() {
        return mAmountUnread;
    }

    public HashMap<String, String> getAdsData() {
        // Returns the stored map itself, not a copy, so a caller's puts change this object and any
        // parcel written from it later.
        return mAdsData;
    }

    public boolean getFreeContent() {
        return mFreeContent;
    }

    public Date getViewedAt() {
        return mViewedAt;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    // To String

    @Override
    public String toString() {
        return "NewsChannel{" +
                "mId=" + mId +
                ",mNewsChannelId=" + mNewsChannelId +
                ",mName=" + mName +
                ",mIcon=" + mIcon +
                ",mFollowing=" + mFollowing +
                ",mNotify=" + mNotify +
                ",mWeight=" + mWeight +
                ",mAmountUnread=" + mAmountUnread +
                ",mAdsData=" + mAdsData +
                ",mFreeContent=" + mFreeContent +
                ",mViewedAt=" + mViewedAt +
                ",mCreatedAt=" + mCreatedAt +
                ",mUpdatedAt=" + mUpdatedAt +
                '}';
    }

    // Parcelable Implementation

    public static final Parcelable.Creator<NewsChannel> CREATOR = new Parcelable.Creator<NewsChannel>() {

        public NewsChannel createFromParcel(Parcel in) {
            return new NewsChannel(in);
        }

        public NewsChannel[] newArray(int size) {
            return new NewsChannel[size];
        }

    };

    /**
     * Reads in the exact order writeToParcel writes: two longs, two strings, two flag bytes, two
     * ints, the map, a flag byte, then three millisecond longs. Any nonzero flag byte reads back
     * as true.
     */
    public NewsChannel(Parcel in) {

        mId = in.readLong();
        mNewsChannelId = in.readLong();
        mName = in.readString();
        mIcon = in.readString();
        mFollowing = in.readByte() != 0;
        mNotify = in.readByte() != 0;
        mWeight = in.readInt();
        mAmountUnread = in.readInt();

        // readMap fills an existing map rather than returning one, so the map is created first;
        // the class loader of this class is used to load the entries.
        mAdsData = new HashMap<String, String>();

        in.readMap(mAdsData, getClass().getClassLoader());

        mFreeContent = in.readByte() != 0;
        // Each timestamp is rebuilt from its millisecond count, e.g. 1000 written via getTime
        // becomes new Date(1000), equal to the original but a different object.
        mViewedAt = new Date(in.readLong());
        mCreatedAt = new Date(in.readLong());
        mUpdatedAt = new Date(in.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {

        out.writeLong(mId);
        out.writeLong(mNewsChannelId);
        out.writeString(mName);
        out.writeString(mIcon);
        // Booleans travel as one byte, 1 for true and 0 for false, matching the != 0 test on the
        // read side.
        out.writeByte((byte) (mFollowing ? 1 : 0));
        out.writeByte((byte) (mNotify ? 1 : 0));
        out.writeInt(mWeight);
        out.writeInt(mAmountUnread);
        out.writeMap(mAdsData);
        out.writeByte((byte) (mFreeContent ? 1 : 0));
        out.writeLong(mViewedAt.getTime());
        out.writeLong(mCreatedAt.getTime());
        out.writeLong(mUpdatedAt.getTime());
    }

}
