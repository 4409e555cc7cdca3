/*
 * Immutable Parcelable snapshot of a catalog item reference: catalog id and type, chapter id,
 * cover image, news item id and radio channel id. The same six fields are written and read in one
 * fixed order, so the Parcel constructor and writeToParcel must change together.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class LastProduct implements Parcelable {
    final long mCatalogId;
    final String mCatalogType;
    final long mChapterId;
    final String mCoverImage;
    final long mNewsItemId;
    final long mRadioChannelId;

    /**
     * Copies the six values as given; ids are not range-checked, so zero or negative ids and null
     * strings pass through unchanged.
     */
    public LastProduct(long catalogId, String catalogType, long chapterId, String coverImage, long newsItemId, long radioChannelId) {
        mCatalogId = catalogId;
        mCatalogType = catalogType;
        mChapterId = chapterId;
        mCoverImage = coverImage;
        mNewsItemId = newsItemId;
        mRadioChannelId = radioChannelId;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public String getCatalogType() {
        return mCatalogType;
    }

    public long getChapterId() {
        return mChapterId;
    }

    public String getCoverImage() {
        return mCoverImage;
    }

    public long getNewsItemId() {
        return mNewsItemId;
    }

    public long getRadioChannelId() {
        return mRadioChannelId;
    }

    @Override
    public String toString() {
        // Debug string listing all six fields by member name; null strings print as "null".
        return "LastProduct{" +
                "mCatalogId=" + mCatalogId +
                ",mCatalogType=" + mCatalogType +
                ",mChapterId=" + mChapterId +
                ",mCoverImage=" + mCoverImage +
                ",mNewsItemId=" + mNewsItemId +
                ",mRadioChannelId=" + mRadioChannelId +
                "}";
    }

    /**
     * Reads long, string, long, string, long, long, the same sequence writeToParcel emits. Because
     * four fields are longs, a misordering among them raises no error and silently swaps ids.
     */
    public LastProduct(Parcel in) {
        mCatalogId = in.readLong();
        mCatalogType = in.readString();
        mChapterId = in.readLong();
        mCoverImage = in.readString();
        mNewsItemId = in.readLong();
        mRadioChannelId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be added at the matching position in the Parcel constructor, or every
        // later read shifts.
        dest.writeLong(mCatalogId);
        dest.writeString(mCatalogType);
        dest.writeLong(mChapterId);
        dest.writeString(mCoverImage);
        dest.writeLong(mNewsItemId);
        dest.writeLong(mRadioChannelId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name to rebuild instances and size arrays.
     */
    public static final Creator<LastProduct> CREATOR = new Creator<LastProduct>() {
        @Override
        public LastProduct createFromParcel(Parcel in) {
            return new LastProduct(in);
        }

        @Override
        public LastProduct[] newArray(int size) {
            return new LastProduct[size];
        }
    };
}
