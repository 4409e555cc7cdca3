/*
 * Holds one paused position from the server and moves it through Android parcels. writeToParcel
 * writes the ids, catalog type, position, pause date, type, season id, chapter order and data map
 * in a fixed order. The Parcel constructor reads them back in that same order, so a field added to
 * one side must be added at the same place on the other. mPausedAt must be non-null when writing,
 * since its getTime() is called. A read always yields a Date and a fresh map.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;

/**
 * A listening or reading position stored on the server, as the pause service loads it.
 */
public final class RemotePause implements Parcelable {

    final long mId;
    final long mChapterId;
    final long mCatalogId;
    final String mCatalogType;
    /**
     * Position in the chapter, in seconds.
     */
    final int mTime;
    final Date mPausedAt;
    final String mType;
    final long mSeasonId;
    /**
     * The chapter order is kept as a string rather than a number, and the class never parses it.
     */
    final String mChapterOrder;
    /**
     * Engine-specific position data, such as an ebook locator.
     */
    final HashMap<String,String> mData;

    /**
     * Nothing is validated or copied. mData keeps the same map object the caller passed, and
     * getData returns it, so edits through either reference affect this pause.
     */
    public RemotePause(long id,
                       long chapterId,
                       long catalogId,
                       String catalogType,
                       int time,
                       Date pausedAt,
                       String type,
                       long seasonId,
                       String chapterOrder,
                       HashMap<String,String> data) {
        mId = id;
        mChapterId = chapterId;
        mCatalogId = catalogId;
        mCatalogType = catalogType;
        mTime = time;
        mPausedAt = pausedAt;
        mType = type;
        mSeasonId = seasonId;
        mChapterOrder = chapterOrder;
        mData = data;
    }

    public long getId() {
        return mId;
    }

    public long getChapterId() {
        return mChapterId;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public String getCatalogType() {
        return mCatalogType;
    }

    public int getTime() {
        return mTime;
    }

    public Date getPausedAt() {
        return mPausedAt;
    }

    public String getType() {
        return mType;
    }

    public long getSeasonId() {
        return mSeasonId;
    }

    public String getChapterOrder() {
        return mChapterOrder;
    }

    public HashMap<String,String> getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "RemotePause{" +
                "mId=" + mId +
                ",mChapterId=" + mChapterId +
                ",mCatalogId=" + mCatalogId +
                ",mCatalogType=" + mCatalogType +
                ",mTime=" + mTime +
                ",mPausedAt=" + mPausedAt +
                ",mType=" + mType +
                ",mSeasonId=" + mSeasonId +
                ",mChapterOrder=" + mChapterOrder +
                ",mData=" + mData +
        "}";
    }

    public static final Parcelable.Creator<RemotePause> CREATOR = new Parcelable.Creator<RemotePause>() {
        @Override
        public RemotePause createFromParcel(Parcel in) {
            return new RemotePause(in);
        }

        @Override
        public RemotePause[] newArray(int size) {
            return new RemotePause[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public RemotePause(Parcel in) {
        mId = in.readLong();
        mChapterId = in.readLong();
        mCatalogId = in.readLong();
        mCatalogType = in.readString();
        mTime = in.readInt();
        // The pause date travels as milliseconds since the epoch. For example, a Date whose
        // getTime() is 60000 is rebuilt as new Date(60000), one minute after the epoch.
        mPausedAt = new Date(in.readLong());
        mType = in.readString();
        mSeasonId = in.readLong();
        mChapterOrder = in.readString();
        // readMap adds entries to a map it is given, so a new empty HashMap is created first. The
        // class's own loader is passed for any value types that need one.
        mData = new HashMap<String,String>();
        in.readMap(mData, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mChapterId);
        dest.writeLong(mCatalogId);
        dest.writeString(mCatalogType);
        dest.writeInt(mTime);
        dest.writeLong(mPausedAt.getTime());
        dest.writeString(mType);
        dest.writeLong(mSeasonId);
        dest.writeString(mChapterOrder);
        dest.writeMap(mData);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
