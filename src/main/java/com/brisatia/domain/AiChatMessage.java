/*
 * Immutable value holding one chat message (ids, uuids, text, audio reference, read flag,
 * sequence, duration, status and creation time) that can be passed between Android components as a
 * Parcel. writeToParcel and the Parcel constructor must stay in step: each field is written and
 * read back in the same order and with the same primitive type. Adding, removing or reordering a
 * field therefore means editing both methods in the same way.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class AiChatMessage implements Parcelable {

    /**
     * Stores each argument as given with no validation, so null strings and a null createdAt are
     * accepted here.
     */
    public AiChatMessage(
            long id,
            long threadId,
            String threadUuid,
            String parentMessageUuid,
            String uuid,
            String type,
            String message,
            String audio,
            boolean read,
            int sequence,
            int durationMs,
            String status,
            Date createdAt) {
        mId = id;
        mThreadId = threadId;
        mThreadUuid = threadUuid;
        mParentMessageUuid = parentMessageUuid;
        mUuid = uuid;
        mType = type;
        mMessage = message;
        mAudio = audio;
        mRead = read;
        mSequence = sequence;
        mDurationMs = durationMs;
        mStatus = status;
        mCreatedAt = createdAt;
    }

    /**
     * All fields are final and assigned only in the two constructors.
     */
    final long mId;
    final long mThreadId;
    final String mThreadUuid;
    final String mParentMessageUuid;
    final String mUuid;
    final String mType;
    final String mMessage;
    final String mAudio;
    final boolean mRead;
    final int mSequence;
    final int mDurationMs;
    final String mStatus;
    final Date mCreatedAt;

    public long getId() {
        return mId;
    }
    public long getThreadId() {
        return mThreadId;
    }
    public String getThreadUuid() {
        return mThreadUuid;
    }
    public String getParentMessageUuid() {
        return mParentMessageUuid;
    }
    public String getUuid() {
        return mUuid;
    }
    public String getType() {
        return mType;
    }
    public String getMessage() {
        return mMessage;
    }
    public String getAudio() {
        return mAudio;
    }
    public boolean getRead() {
        return mRead;
    }
    public int getSequence() {
        return mSequence;
    }
    public int getDurationMs() {
        return mDurationMs;
    }
    public String getStatus() {
        return mStatus;
    }
    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        return "AiChatMessage{"
                + "mId=" + mId
                + ",mThreadId=" + mThreadId
                + ",mThreadUuid=" + mThreadUuid
                + ",mParentMessageUuid=" + mParentMessageUuid
                + ",mUuid=" + mUuid
                + ",mType=" + mType
                + ",mMessage=" + mMessage
                + ",mAudio=" + mAudio
                + ",mRead=" + mRead
                + ",mSequence=" + mSequence
                + ",mDurationMs=" + mDurationMs
                + ",mStatus=" + mStatus
                + ",mCreatedAt=" + mCreatedAt
                + "}";
    }
    /**
     * Rebuilds a message from a Parcel in exactly the order writeToParcel wrote it. Reading out of
     * order would shift every later value into the wrong field.
     */
    public AiChatMessage(Parcel in) {
        mId = in.readLong();
        mThreadId = in.readLong();
        mThreadUuid = in.readString();
        mParentMessageUuid = in.readString();
        mUuid = in.readString();
        mType = in.readString();
        mMessage = in.readString();
        mAudio = in.readString();
        // The boolean travels as a single byte, so any non-zero byte reads back as true.
        mRead = in.readByte() != 0;
        mSequence = in.readInt();
        mDurationMs = in.readInt();
        mStatus = in.readString();
        // The timestamp comes back as a new Date built from epoch milliseconds, so it has the
        // original time but is a different object.
        mCreatedAt = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mId);
        out.writeLong(mThreadId);
        out.writeString(mThreadUuid);
        out.writeString(mParentMessageUuid);
        out.writeString(mUuid);
        out.writeString(mType);
        out.writeString(mMessage);
        out.writeString(mAudio);
        // Writes 1 for true and 0 for false, matching the != 0 test on read.
        out.writeByte((byte) (mRead ? 1 : 0));
        out.writeInt(mSequence);
        out.writeInt(mDurationMs);
        out.writeString(mStatus);
        // Needs a non-null createdAt, since getTime() is called on it. The Date is stored as epoch
        // milliseconds.
        out.writeLong(mCreatedAt.getTime());
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field to recreate messages from a Parcel. newArray returns an
     * array of the given size with every slot null.
     */
    public static final Creator<AiChatMessage> CREATOR = new Creator<AiChatMessage>() {
        @Override
        public AiChatMessage createFromParcel(Parcel in) {
            return new AiChatMessage(in);
        }

        @Override
        public AiChatMessage[] newArray(int size) {
            return new AiChatMessage[size];
        }
    };
}
