/*
 * Describes one download record and moves it through a Parcel. The record holds catalog, chapter
 * and news-item identifiers, a string-to-string data map, a byte size, a downloaded flag and a
 * creation time. The Parcel constructor decodes the exact sequence writeToParcel encodes, storing
 * the boolean as a byte and the Date as its millisecond value. Getters return the stored
 * references, so the map and the Date are shared with whoever built or read the object.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;

/**
 * Download information.
 */
public final class Download implements Parcelable {

    public static final Creator<Download> CREATOR = new Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel in) {
            return new Download(in);
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };
    final long mId;
    final String mItemType;
    final long mCatalogId;
    final String mCatalogType;
    final long mChapterId;
    final long mNewsItemId;
    final String mEngine;
    /**
     * The constructor keeps the map reference it is given and does not copy it, so later changes
     * made by the caller show through getData().
     */
    final HashMap<String,String> mData;
    final long mSizeInBytes;
    final boolean mDownloaded;
    final Date mCreatedAt;

    public Download(final long id,
                    final String itemType,
                    final long catalogId,
                    final String catalogType,
                    final long chapterId,
                    final long newsItemId,
                    final String engine,
                    final HashMap<String,String> data,
                    final long sizeInBytes,
                    final boolean downloaded,
                    final Date createdAt) {

        mId = id;
        mItemType = itemType;
        mCatalogId = catalogId;
        mCatalogType = catalogType;
        mChapterId = chapterId;
        mNewsItemId = newsItemId;
        mEngine = engine;
        mData = data;
        mSizeInBytes = sizeInBytes;
        mDownloaded = downloaded;
        mCreatedAt = createdAt;
    }

    public final long getId() {
        return mId;
    }
    public final String getItemType() {
        return mItemType;
    }
    public final long getCatalogId() {
        return mCatalogId;
    }
    public final String getCatalogType() {
        return mCatalogType;
    }
    public final long getChapterId() {
        return mChapterId;
    }
    public final long getNewsItemId() {
        return mNewsItemId;
    }
    public final String getEngine() {
        return mEngine;
    }
    public final HashMap<String,String> getData() {
        return mData;
    }
    public final long getSizeInBytes() {
        return mSizeInBytes;
    }
    public final boolean getDownloaded() {
        return mDownloaded;
    }
    public final Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public final String toString() {
        return "Download{mId="+mId+",mItemType="+mItemType+",mCatalogId="+mCatalogId+",mCatalogType="+mCatalogType+",mChapterId="+mChapterId+",mNewsItemId="+mNewsItemId+",mEngine="+mEngine+",mData="+mData+",mSizeInBytes="+mSizeInBytes+",mDownloaded="+mDownloaded+",mCreatedAt="+mCreatedAt+"}";
    }

    public Download(final Parcel in) {

        mId = in.readLong();
        mItemType = in.readString();
        mCatalogId = in.readLong();
        mCatalogType = in.readString();
        mChapterId = in.readLong();
        mNewsItemId = in.readLong();
        mEngine = in.readString();

        // A new HashMap is created first because readMap fills an existing map rather than
        // returning one; the class's own loader is passed to resolve any non-primitive values.
        mData = new HashMap<>();
        in.readMap(mData, getClass().getClassLoader());

        mSizeInBytes = in.readLong();
        // Any nonzero byte decodes as true; writeToParcel only ever writes 1 or 0.
        mDownloaded = in.readByte() != 0;
        // Rebuilds the Date from epoch milliseconds; for example, a stored 1500 becomes new
        // Date(1500), equal in time to the Date that was written.
        mCreatedAt = new Date(in.readLong());
    }

    @Override
    public final void writeToParcel(final Parcel dest,
                                    int flags) {

        dest.writeLong(mId);
        dest.writeString(mItemType);
        dest.writeLong(mCatalogId);
        dest.writeString(mCatalogType);
        dest.writeLong(mChapterId);
        dest.writeLong(mNewsItemId);
        dest.writeString(mEngine);
        dest.writeMap(mData);
        dest.writeLong(mSizeInBytes);
        dest.writeByte((byte) (mDownloaded ? 1 : 0));
        // getTime() is called on mCreatedAt, so an instance can only be written when a creation
        // date is present.
        dest.writeLong(mCreatedAt.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
