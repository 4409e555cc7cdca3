/*
 * Holds one server-side bookmark, with its position, notes, revision, removal flag and string
 * data, and moves it through Android parcels. writeToParcel writes the fields in a fixed order,
 * turning each Date into its millisecond value and the boolean into one byte. The Parcel
 * constructor reads them back in exactly that order, so a field added on one side must be added at
 * the same place on the other. After a read, all three dates and the map are always non-null
 * objects.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;

/**
 * A bookmark stored on the server, from which LocalBookmarkHelper builds the local copy.
 */
public final class RemoteBookmark implements Parcelable {

    final long mId;
    final long mChapterId;
    final long mCatalogId;
    final String mCatalogType;
    final int mTime;
    final Date mBookmarkedAt;
    final String mNotes;
    /**
     * Raised by the server on each change, so the newer of two copies wins.
     */
    final int mRevision;
    final boolean mRemoved;
    final String mType;
    /**
     * Holds the very map object passed to the constructor, not a copy, so later changes to that
     * map show through getData.
     */
    final HashMap<String,String> mData;
    final Date mCreatedAt;
    final Date mUpdatedAt;

    /**
     * The constructor checks nothing and keeps every reference as given, so null strings pass
     * through. The three dates must be non-null before the object is written to a parcel, because
     * writeToParcel calls getTime on each of them.
     */
    public RemoteBookmark(long id,
                          long chapterId,
                          long catalogId,
                          String catalogType,
                          int time,
                          Date bookmarkedAt,
                          String notes,
                          int revision,
                          boolean removed,
                          String type,
                          HashMap<String,String> data,
                          Date createdAt,
                          Date updatedAt) {
        mId = id;
        mChapterId = chapterId;
        mCatalogId = catalogId;
        mCatalogType = catalogType;
        mTime = time;
        mBookmarkedAt = bookmarkedAt;
        mNotes = notes;
        mRevision = revision;
        mRemoved = removed;
        mType = type;
        mData = data;
        mCreatedAt = createdAt;
        mUpdatedAt = updatedAt;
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

    public Date getBookmarkedAt() {
        return mBookmarkedAt;
    }

    public String getNotes() {
        return mNotes;
    }

    public int getRevision() {
        return mRevision;
    }

    public boolean getRemoved() {
        return mRemoved;
    }

    public String getType() {
        return mType;
    }

    public HashMap<String,String> getData() {
        return mData;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    @Override
    public String toString() {
        return "RemoteBookmark{" +
                "mId=" + mId +
                ",mChapterId=" + mChapterId +
                ",mCatalogId=" + mCatalogId +
                ",mCatalogType=" + mCatalogType +
                ",mTime=" + mTime +
                ",mBookmarkedAt=" + mBookmarkedAt +
                ",mNotes=" + mNotes +
                ",mRevision=" + mRevision +
                ",mRemoved=" + mRemoved +
                ",mType=" + mType +
                ",mData=" + mData +
                ",mCreatedAt=" + mCreatedAt +
                ",mUpdatedAt=" + mUpdatedAt +
        "}";
    }

    /**
     * Android calls createFromParcel to rebuild a bookmark from the order written by
     * writeToParcel.
     */
    public static final Parcelable.Creator<RemoteBookmark> CREATOR = new Parcelable.Creator<RemoteBookmark>() {
        @Override
        public RemoteBookmark createFromParcel(Parcel in) {
            return new RemoteBookmark(in);
        }

        @Override
        public RemoteBookmark[] newArray(int size) {
            return new RemoteBookmark[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public RemoteBookmark(Parcel in) {
        mId = in.readLong();
        mChapterId = in.readLong();
        mCatalogId = in.readLong();
        mCatalogType = in.readString();
        mTime = in.readInt();
        // A Date travels as its milliseconds since the epoch. A getTime() of 1500 is written as
        // 1500 and rebuilt as new Date(1500), the same instant; no time zone is carried.
        mBookmarkedAt = new Date(in.readLong());
        mNotes = in.readString();
        mRevision = in.readInt();
        mRemoved = in.readByte() != 0;
        mType = in.readString();
        // readMap fills an existing map, so a new HashMap is created first. The class loader of
        // RemoteBookmark is passed for resolving any values that need one.
        mData = new HashMap<String,String>();
        in.readMap(mData, getClass().getClassLoader());
        mCreatedAt = new Date(in.readLong());
        mUpdatedAt = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mChapterId);
        dest.writeLong(mCatalogId);
        dest.writeString(mCatalogType);
        dest.writeInt(mTime);
        dest.writeLong(mBookmarkedAt.getTime());
        dest.writeString(mNotes);
        dest.writeInt(mRevision);
        // The ternary writes 1 for true and 0 for false. The reader treats any nonzero byte as
        // true.
        dest.writeByte((byte) (mRemoved ? 1 : 0));
        dest.writeString(mType);
        dest.writeMap(mData);
        dest.writeLong(mCreatedAt.getTime());
        dest.writeLong(mUpdatedAt.getTime());
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }
}
