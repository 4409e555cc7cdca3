/*
 * Immutable Parcelable licence entry for a catalog id: a type string, an expiry time and a
 * creation time. Both Dates travel as millisecond longs, and they are written and read in the
 * order catalog id, type, expiry, creation.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class License implements Parcelable {
    final long mCatalogId;
    final String mType;
    final Date mExpireAt;
    final Date mCreatedAt;

    /**
     * Stores both Date references as passed; getters return the same instances, so later changes
     * to them show up in this object.
     */
    public License(long catalogId, String type, Date expireAt, Date createdAt) {
        mCatalogId = catalogId;
        mType = type;
        mExpireAt = expireAt;
        mCreatedAt = createdAt;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public String getType() {
        return mType;
    }

    public Date getExpireAt() {
        return mExpireAt;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        return "License{" +
                "mCatalogId=" + mCatalogId +
                ",mType=" + mType +
                ",mExpireAt=" + mExpireAt +
                ",mCreatedAt=" + mCreatedAt +
                "}";
    }

    public License(Parcel in) {
        mCatalogId = in.readLong();
        mType = in.readString();
        // Expiry is read before creation, matching writeToParcel; since both are longs, swapping
        // them on one side would silently exchange the two dates.
        mExpireAt = new Date(in.readLong());
        mCreatedAt = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mCatalogId);
        dest.writeString(mType);
        // Both dates must be non-null here, because getTime on a null Date throws
        // NullPointerException.
        dest.writeLong(mExpireAt.getTime());
        dest.writeLong(mCreatedAt.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable hook for rebuilding instances and creating typed arrays.
     */
    public static final Creator<License> CREATOR = new Creator<License>() {
        @Override
        public License createFromParcel(Parcel in) {
            return new License(in);
        }

        @Override
        public License[] newArray(int size) {
            return new License[size];
        }
    };
}
