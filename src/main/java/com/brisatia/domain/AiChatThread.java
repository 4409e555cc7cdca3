/*
 * Immutable summary of a chat thread (ids, catalog id, title, read state, unread count and three
 * timestamps) that can be sent between Android components as a Parcel. Fields are parceled in
 * declaration order, with the boolean as a byte and each Date as epoch milliseconds. The Parcel
 * constructor reads them back in that same order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class AiChatThread implements Parcelable {

    /**
     * Keeps every argument as given with no checks. A null Date is accepted here but cannot be
     * parceled later.
     */
    public AiChatThread(
            long id,
            String uuid,
            long catalogId,
            String title,
            boolean read,
            int unreadCount,
            Date lastMessageReceivedAt,
            Date createdAt,
            Date updatedAt) {
        mId = id;
        mUuid = uuid;
        mCatalogId = catalogId;
        mTitle = title;
        mRead = read;
        mUnreadCount = unreadCount;
        mLastMessageReceivedAt = lastMessageReceivedAt;
        mCreatedAt = createdAt;
        mUpdatedAt = updatedAt;
    }

    final long mId;
    final String mUuid;
    final long mCatalogId;
    final String mTitle;
    final boolean mRead;
    final int mUnreadCount;
    final Date mLastMessageReceivedAt;
    final Date mCreatedAt;
    final Date mUpdatedAt;

    public long getId() {
        return mId;
    }
    public String getUuid() {
        return mUuid;
    }
    public long getCatalogId() {
        return mCatalogId;
    }
    public String getTitle() {
        return mTitle;
    }
    public boolean getRead() {
        return mRead;
    }
    public int getUnreadCount() {
        return mUnreadCount;
    }
    public Date getLastMessageReceivedAt() {
        return mLastMessageReceivedAt;
    }
    public Date getCreatedAt() {
        return mCreatedAt;
    }
    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    @Override
    public String toString() {
        return "AiChatThread{"
                + "mId=" + mId
                + ",mUuid=" + mUuid
                + ",mCatalogId=" + mCatalogId
                + ",mTitle=" + mTitle
                + ",mRead=" + mRead
                + ",mUnreadCount=" + mUnreadCount
                + ",mLastMessageReceivedAt=" + mLastMessageReceivedAt
                + ",mCreatedAt=" + mCreatedAt
                + ",mUpdatedAt=" + mUpdatedAt
                + "}";
    }
    public AiChatThread(Parcel in) {
        // Reads in the same sequence writeToParcel writes: long, string, long, string, byte, int
        // and then three longs. Any mismatch shifts all later values.
        mId = in.readLong();
        mUuid = in.readString();
        mCatalogId = in.readLong();
        mTitle = in.readString();
        mRead = in.readByte() != 0;
        mUnreadCount = in.readInt();
        // Each timestamp becomes a new Date from its millisecond value, so the three dates come
        // back as separate objects with the original times.
        mLastMessageReceivedAt = new Date(in.readLong());
        mCreatedAt = new Date(in.readLong());
        mUpdatedAt = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mId);
        out.writeString(mUuid);
        out.writeLong(mCatalogId);
        out.writeString(mTitle);
        out.writeByte((byte) (mRead ? 1 : 0));
        out.writeInt(mUnreadCount);
        // All three dates must be non-null, since getTime() is called on each. The first null one
        // stops the write with a NullPointerException.
        out.writeLong(mLastMessageReceivedAt.getTime());
        out.writeLong(mCreatedAt.getTime());
        out.writeLong(mUpdatedAt.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AiChatThread> CREATOR = new Creator<AiChatThread>() {
        @Override
        public AiChatThread createFromParcel(Parcel in) {
            return new AiChatThread(in);
        }

        @Override
        public AiChatThread[] newArray(int size) {
            return new AiChatThread[size];
        }
    };
}
