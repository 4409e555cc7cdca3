/*
 * Immutable piece of a chat message made of a kind from AiChatMessagePartEnum, a text and a
 * catalog id, parceled in that fixed order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.brisatia.enumerator.AiChatMessagePartEnum;

public final class AiChatMessagePart implements Parcelable {

    public AiChatMessagePart(
            AiChatMessagePartEnum type,
            String text,
            long catalogId) {
        mType = type;
        mText = text;
        mCatalogId = catalogId;
    }

    final AiChatMessagePartEnum mType;
    final String mText;
    final long mCatalogId;

    public AiChatMessagePartEnum getType() {
        return mType;
    }
    public String getText() {
        return mText;
    }
    public long getCatalogId() {
        return mCatalogId;
    }

    @Override
    public String toString() {
        return "AiChatMessagePart{"
                + "mType=" + mType
                + ",mText=" + mText
                + ",mCatalogId=" + mCatalogId
                + "}";
    }
    public AiChatMessagePart(Parcel in) {
        // The enum is read back by position, so an int of 2 becomes values()[2]. Reordering the
        // enum's constants changes what earlier parcels decode to, and an out-of-range int throws
        // ArrayIndexOutOfBoundsException.
        mType = AiChatMessagePartEnum.values()[in.readInt()];
        mText = in.readString();
        mCatalogId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the constant's ordinal, so mType must not be null here.
        out.writeInt(mType.ordinal());
        out.writeString(mText);
        out.writeLong(mCatalogId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static factory Android uses to unmarshal parts and to allocate empty arrays of them.
     */
    public static final Creator<AiChatMessagePart> CREATOR = new Creator<AiChatMessagePart>() {
        @Override
        public AiChatMessagePart createFromParcel(Parcel in) {
            return new AiChatMessagePart(in);
        }

        @Override
        public AiChatMessagePart[] newArray(int size) {
            return new AiChatMessagePart[size];
        }
    };
}
