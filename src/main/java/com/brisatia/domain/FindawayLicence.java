/*
 * Immutable Parcelable record pairing an id and a catalog id with a licence string and its
 * creation time. The Date travels as a long of milliseconds since the epoch and is rebuilt from
 * that value.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class FindawayLicence implements Parcelable {
    final long mId;
    final long mCatalogId;
    final String mLicence;
    final Date mCreatedAt;

    /**
     * Stores the given Date reference; getCreatedAt returns that same instance, so changes made to
     * it through either reference show up in this object.
     */
    public FindawayLicence(long id, long catalogId, String licence, Date createdAt) {
        mId = id;
        mCatalogId = catalogId;
        mLicence = licence;
        mCreatedAt = createdAt;
    }

    public long getId() {
        return mId;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public String getLicence() {
        return mLicence;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        return "FindawayLicence{" +
                "mId=" + mId +
                ",mCatalogId=" + mCatalogId +
                ",mLicence=" + mLicence +
                ",mCreatedAt=" + mCreatedAt +
                "}";
    }

    public FindawayLicence(Parcel in) {
        mId = in.readLong();
        mCatalogId = in.readLong();
        mLicence = in.readString();
        // Rebuilds the Date from milliseconds; for example, 1000 written by getTime yields a Date
        // equal to the original one second after the epoch.
        mCreatedAt = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mCatalogId);
        dest.writeString(mLicence);
        // getTime requires mCreatedAt to be non-null; a null date throws NullPointerException
        // here.
        dest.writeLong(mCreatedAt.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android locates this field by name to rebuild instances and allocate typed arrays.
     */
    public static final Creator<FindawayLicence> CREATOR = new Creator<FindawayLicence>() {
        @Override
        public FindawayLicence createFromParcel(Parcel in) {
            return new FindawayLicence(in);
        }

        @Override
        public FindawayLicence[] newArray(int size) {
            return new FindawayLicence[size];
        }
    };
}
