/*
 * Carries one news item record and moves it across Android Parcels. The record has three long ids,
 * two content timestamps, six text fields, three ints for size, duration and revision, a color
 * string, an audio flag and two record timestamps. writeToParcel writes the eighteen fields in
 * declaration order, and the Parcel constructor, called from CREATOR, reads them in that same
 * order. A new field must be added at the same position on both sides. Values are held as given,
 * with no checks or conversion.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class NewsItem implements Parcelable {

    final long mId;
    final long mNewsItemId;
    final long mNewsChannelId;
    final Date mNewsPublishedAt;
    final Date mNewsUpdatedAt;
    final String mTitle;
    final String mContent;
    final String mAudioUrl;
    final String mImageFilename;
    final String mImageDescription;
    final String mAuthorDescription;
    final int mKbSize;
    final int mDuration;
    final int mRevision;
    final String mMostCommonColor;
    final boolean mHasAudio;
    final Date mCreatedAt;
    final Date mUpdatedAt;

    /**
     * Arguments are stored unchanged, with Dates kept by reference, so changing a passed Date
     * later changes this item too. The four Date arguments must be non-null if the item will be
     * parceled, because writeToParcel calls getTime on each.
     */
    public NewsItem(long id, long newsItemId, long newsChannelId, Date newsPublishedAt, Date newsUpdatedAt,
                           String title, String content, String audioUrl, String imageFilename, String imageDescription,
                           String authorDescription, int kbSize, int duration, int revision, String mostCommonColor,
                           boolean hasAudio, Date createdAt, Date updatedAt) {

        mId = id;
        mNewsItemId = newsItemId;
        mNewsChannelId = newsChannelId;
        mNewsPublishedAt = newsPublishedAt;
        mNewsUpdatedAt = newsUpdatedAt;
        mTitle = title;
        mContent = content;
        mAudioUrl = audioUrl;
        mImageFilename = imageFilename;
        mImageDescription = imageDescription;
        mAuthorDescription = authorDescription;
        mKbSize = kbSize;
        mDuration = duration;
        mRevision = revision;
        mMostCommonColor = mostCommonColor;
        mHasAudio = hasAudio;
        mCreatedAt = createdAt;
        mUpdatedAt = updatedAt;
    }

    // Getters

    public long getId() {
        return mId;
    }

    public long getNewsItemId() {
        return mNewsItemId;
    }

    public long getNewsChannelId() {
        return mNewsChannelId;
    }

    /**
     * Returns the stored Date, not a copy, so calling setTime on the result changes this item.
     */
    public Date getNewsPublishedAt() {
        return mNewsPublishedAt;
    }

    public Date getNewsUpdatedAt() {
        return mNewsUpdatedAt;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getAudioUrl() {
        return mAudioUrl;
    }

    public String getImageFilename() {
        return mImageFilename;
    }

    public String getImageDescription() {
        return mImageDescription;
    }

    public String getAuthorDescription() {
        return mAuthorDescription;
    }

    public int getKbSize() {
        return mKbSize;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getRevision() {
        return mRevision;
    }

    public String getMostCommonColor() {
        return mMostCommonColor;
    }

    public boolean getHasAudio() {
        return mHasAudio;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    // To String

    @Override
    public String toString() {
        // Fields are concatenated as they are, so a null string prints as "null" and the full
        // content text appears in the output.
        return "NewsItem{" +
                "mId=" + mId +
                ",mNewsItemId=" + mNewsItemId +
                ",mNewsChannelId=" + mNewsChannelId +
                ",mNewsPublishedAt=" + mNewsPublishedAt +
                ",mNewsUpdatedAt=" + mNewsUpdatedAt +
                ",mTitle=" + mTitle +
                ",mContent=" + mContent +
                ",mAudioUrl=" + mAudioUrl +
                ",mImageFilename=" + mImageFilename +
                ",mImageDescription=" + mImageDescription +
                ",mAuthorDescription=" + mAuthorDescription +
                ",mKbSize=" + mKbSize +
                ",mDuration=" + mDuration +
                ",mRevision=" + mRevision +
                ",mMostCommonColor=" + mMostCommonColor +
                ",mHasAudio=" + mHasAudio +
                ",mCreatedAt=" + mCreatedAt +
                ",mUpdatedAt=" + mUpdatedAt +
                '}';
    }

    // Parcelable Implementation

    public static final Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>() {

        public NewsItem createFromParcel(Parcel in) {
            return new NewsItem(in);
        }

        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }

    };

    /**
     * Mirrors writeToParcel field by field: three longs, two millisecond longs turned into Dates,
     * six strings, three ints, a string, a flag byte and two more millisecond longs. Reading one
     * value too many or too few shifts every field after it.
     */
    public NewsItem(Parcel in) {

        mId = in.readLong();
        mNewsItemId = in.readLong();
        mNewsChannelId = in.readLong();
        // A timestamp written as 86400000 milliseconds comes back as new Date(86400000), equal to
        // the original but a different object.
        mNewsPublishedAt = new Date(in.readLong());
        mNewsUpdatedAt = new Date(in.readLong());
        mTitle = in.readString();
        mContent = in.readString();
        mAudioUrl = in.readString();
        mImageFilename = in.readString();
        mImageDescription = in.readString();
        mAuthorDescription = in.readString();
        mKbSize = in.readInt();
        mDuration = in.readInt();
        mRevision = in.readInt();
        mMostCommonColor = in.readString();
        // Any nonzero byte means true; writeToParcel only sends 1 or 0.
        mHasAudio = in.readByte() != 0;
        mCreatedAt = new Date(in.readLong());
        mUpdatedAt = new Date(in.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {

        out.writeLong(mId);
        out.writeLong(mNewsItemId);
        out.writeLong(mNewsChannelId);
        // Dates go as their millisecond counts, so only the instant survives; a plain Date is
        // rebuilt on read whatever Date subclass was written.
        out.writeLong(mNewsPublishedAt.getTime());
        out.writeLong(mNewsUpdatedAt.getTime());
        out.writeString(mTitle);
        out.writeString(mContent);
        out.writeString(mAudioUrl);
        out.writeString(mImageFilename);
        out.writeString(mImageDescription);
        out.writeString(mAuthorDescription);
        out.writeInt(mKbSize);
        out.writeInt(mDuration);
        out.writeInt(mRevision);
        out.writeString(mMostCommonColor);
        out.writeByte((byte) (mHasAudio ? 1 : 0));
        out.writeLong(mCreatedAt.getTime());
        out.writeLong(mUpdatedAt.getTime());
    }

}
