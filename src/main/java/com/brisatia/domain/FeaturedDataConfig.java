/*
 * Immutable Parcelable record of an id, an integer position and a type string, written and read
 * back in the fixed order long, int, string.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class FeaturedDataConfig implements Parcelable {
    final long mId;
    final int mPosition;
    final String mType;

    /**
     * Stores the values unchecked, so a negative position or a null type passes straight through.
     */
    public FeaturedDataConfig(long id, int position, String type) {
        mId = id;
        mPosition = position;
        mType = type;
    }

    public long getId() {
        return mId;
    }

    public int getPosition() {
        return mPosition;
    }

    public String getType() {
        return mType;
    }

    @Override
    public String toString() {
        return "FeaturedDataConfig{" +
                "mId=" + mId +
                ",mPosition=" + mPosition +
                ",mType=" + mType +
                "}";
    }

    /**
     * Must mirror writeToParcel exactly; reading the int before the long would reinterpret the
     * id's bytes as the position and misalign the type string.
     */
    public FeaturedDataConfig(Parcel in) {
        mId = in.readLong();
        mPosition = in.readInt();
        mType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeInt(mPosition);
        dest.writeString(mType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor and allocates typed arrays of the
     * requested size for Android's Parcelable machinery.
     */
    public static final Creator<FeaturedDataConfig> CREATOR = new Creator<FeaturedDataConfig>() {
        @Override
        public FeaturedDataConfig createFromParcel(Parcel in) {
            return new FeaturedDataConfig(in);
        }

        @Override
        public FeaturedDataConfig[] newArray(int size) {
            return new FeaturedDataConfig[size];
        }
    };
}
