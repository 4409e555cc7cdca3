/*
 * Holds one chapter record as 22 final values, set once by the public constructor and read through
 * plain getters. Instances cross Android Parcel boundaries: writeToParcel writes each field in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in exactly
 * that order. Dates travel as epoch milliseconds and the boolean travels as a single byte, so both
 * sides must keep the same encodings. toString renders every field for logging.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class ProductChapter implements Parcelable {
	
  /**
   * Every field is final and assigned exactly once in each constructor. The declaration order here
   * is also the order used by writeToParcel and the Parcel constructor, which makes the two easy
   * to check side by side.
   */
  final long mId;
  final long mChapterId;
  final long mCatalogId;
  final String mTitle;
  final int mSequence;
  final String mFileUrl;
  final int mRevision;
  final int mDuration;
  final int mKbSize;
  final String mCoverImage;
  final String mSynopsis;
  final String mAudio;
  final String mAudioType;
  final String mMostCommonColor;
  /**
   * The Date is stored by reference as passed in. writeToParcel calls getTime on it, so it must be
   * non-null before the instance is parcelled.
   */
  final Date mPubDate;
  final long mSeasonId;
  final boolean mFreeContent;
  final String mChapterType;
  final String mMediaType;
  final float mRanking;
  final long mAudience;
  final Date mCreatedAt;
	
  /**
   * Stores each argument as given, with no checks, so null strings and dates are accepted here.
   * Null strings survive a parcel round trip, but both dates must be set before writeToParcel is
   * called.
   */
  public ProductChapter(
    long id,
    long chapterId,
    long catalogId,
    String title,
    int sequence,
    String fileUrl,
    int revision,
    int duration,
    int kbSize,
    String coverImage,
    String synopsis,
    String audio,
    String audioType,
    String mostCommonColor,
    Date pubDate,
    long seasonId,
    boolean freeContent,
    String chapterType,
    String mediaType,
    float ranking,
    long audience,
    Date createdAt
  ) {
    mId = id;
    mChapterId = chapterId;
    mCatalogId = catalogId;
    mTitle = title;
    mSequence = sequence;
    mFileUrl = fileUrl;
    mRevision = revision;
    mDuration = duration;
    mKbSize = kbSize;
    mCoverImage = coverImage;
    mSynopsis = synopsis;
    mAudio = audio;
    mAudioType = audioType;
    mMostCommonColor = mostCommonColor;
    mPubDate = pubDate;
    mSeasonId = seasonId;
    mFreeContent = freeContent;
    mChapterType = chapterType;
    mMediaType = mediaType;
    mRanking = ranking;
    mAudience = audience;
    mCreatedAt = createdAt;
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
	
  public String getTitle() {
    return mTitle;
  }
	
  public int getSequence() {
    return mSequence;
  }
	
  public String getFileUrl() {
    return mFileUrl;
  }
	
  public int getRevision() {
    return mRevision;
  }
	
  public int getDuration() {
    return mDuration;
  }
	
  public int getKbSize() {
    return mKbSize;
  }
	
  public String getCoverImage() {
    return mCoverImage;
  }
	
  public String getSynopsis() {
    return mSynopsis;
  }
	
  public String getAudio() {
    return mAudio;
  }
	
  public String getAudioType() {
    return mAudioType;
  }
	
  public String getMostCommonColor() {
    return mMostCommonColor;
  }
	
  public Date getPubDate() {
    return mPubDate;
  }
	
  public long getSeasonId() {
    return mSeasonId;
  }
	
  public boolean getFreeContent() {
    return mFreeContent;
  }
	
  public String getChapterType() {
    return mChapterType;
  }
	
  public String getMediaType() {
    return mMediaType;
  }
	
  public float getRanking() {
    return mRanking;
  }
	
  public long getAudience() {
    return mAudience;
  }
	
  public Date getCreatedAt() {
    return mCreatedAt;
  }
	
  /**
   * Lists the fields in declaration order as name=value pairs separated by commas. Null values
   * print as the text null, and dates use Date.toString, whose output depends on the default time
   * zone.
   */
  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("ProductChapter{")
      .append("mId=").append(mId).append(',')
      .append("mChapterId=").append(mChapterId).append(',')
      .append("mCatalogId=").append(mCatalogId).append(',')
      .append("mTitle=").append(mTitle).append(',')
      .append("mSequence=").append(mSequence).append(',')
      .append("mFileUrl=").append(mFileUrl).append(',')
      .append("mRevision=").append(mRevision).append(',')
      .append("mDuration=").append(mDuration).append(',')
      .append("mKbSize=").append(mKbSize).append(',')
      .append("mCoverImage=").append(mCoverImage).append(',')
      .append("mSynopsis=").append(mSynopsis).append(',')
      .append("mAudio=").append(mAudio).append(',')
      .append("mAudioType=").append(mAudioType).append(',')
      .append("mMostCommonColor=").append(mMostCommonColor).append(',')
      .append("mPubDate=").append(mPubDate).append(',')
      .append("mSeasonId=").append(mSeasonId).append(',')
      .append("mFreeContent=").append(mFreeContent).append(',')
      .append("mChapterType=").append(mChapterType).append(',')
      .append("mMediaType=").append(mMediaType).append(',')
      .append("mRanking=").append(mRanking).append(',')
      .append("mAudience=").append(mAudience).append(',')
      .append("mCreatedAt=").append(mCreatedAt).append('}');
    return sb.toString();
  }
	
  // Parcelable cleanliness
	
  public ProductChapter(Parcel in) {
    // Reads fields in exactly the order writeToParcel wrote them. A Parcel carries no field names
    // or tags, so one swapped or missing read makes every later read take the wrong bytes.
    mId = in.readLong();
    mChapterId = in.readLong();
    mCatalogId = in.readLong();
    mTitle = in.readString();
    mSequence = in.readInt();
    mFileUrl = in.readString();
    mRevision = in.readInt();
    mDuration = in.readInt();
    mKbSize = in.readInt();
    mCoverImage = in.readString();
    mSynopsis = in.readString();
    mAudio = in.readString();
    mAudioType = in.readString();
    mMostCommonColor = in.readString();
    // Rebuilds the date from its epoch milliseconds as a new Date object whose time equals the one
    // written; for example, 0 becomes the start of the epoch.
    mPubDate = new Date(in.readLong());
    mSeasonId = in.readLong();
    // Any nonzero byte reads as true, while writeToParcel only writes 1 or 0.
    mFreeContent = (in.readByte() != 0);
    mChapterType = in.readString();
    mMediaType = in.readString();
    mRanking = in.readFloat();
    mAudience = in.readLong();
    mCreatedAt = new Date(in.readLong());
  }
	
  /**
   * flags is ignored, so the layout is the same for every write.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(mId);
    dest.writeLong(mChapterId);
    dest.writeLong(mCatalogId);
    dest.writeString(mTitle);
    dest.writeInt(mSequence);
    dest.writeString(mFileUrl);
    dest.writeInt(mRevision);
    dest.writeInt(mDuration);
    dest.writeInt(mKbSize);
    dest.writeString(mCoverImage);
    dest.writeString(mSynopsis);
    dest.writeString(mAudio);
    dest.writeString(mAudioType);
    dest.writeString(mMostCommonColor);
    // getTime is called on both mPubDate here and mCreatedAt below, so neither date may be null
    // when writing.
    dest.writeLong(mPubDate.getTime());
    dest.writeLong(mSeasonId);
    // true is written as 1 and false as 0, which matches the != 0 test on read.
    dest.writeByte(mFreeContent ? (byte) 1 : 0);
    dest.writeString(mChapterType);
    dest.writeString(mMediaType);
    dest.writeFloat(mRanking);
    dest.writeLong(mAudience);
    dest.writeLong(mCreatedAt.getTime());
  }
	
  /**
   * Returning 0 declares that no file descriptors are among the written values.
   */
  @Override public int describeContents() {
    return 0;
  }
	
  /**
   * The framework finds this static CREATOR field by name to rebuild instances. createFromParcel
   * delegates to the Parcel constructor.
   */
  public static final Parcelable.Creator<ProductChapter> CREATOR = new Parcelable.Creator<ProductChapter>() {
    @Override public ProductChapter createFromParcel(Parcel in) {
      return new ProductChapter(in);
    }
		
    // Returns an array of the requested size filled with nulls, for parcels that hold typed arrays
    // of this class.
    @Override public ProductChapter[] newArray(int size) {
      return new ProductChapter[size];
    }
  };
}
