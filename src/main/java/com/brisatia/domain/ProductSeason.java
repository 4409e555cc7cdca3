/*
 * Holds one season record, fixed at construction: three long ids, a title, a boolean, two more
 * strings and two dates. toString logs it, and it moves across Android Parcel boundaries.
 * writeToParcel and the Parcel constructor share one field order, dates become epoch milliseconds,
 * and the boolean becomes a single byte.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class ProductSeason implements Parcelable {
	
  final long mId;
  final long mCatalogId;
  final long mSeasonId;
  final String mTitle;
  final boolean mHasImage;
  final String mCoverImage;
  final String mMostCommonColor;
  final Date mPubDate;
  final Date mCreatedAt;
	
  /**
   * Stores the arguments without checks. mHasImage is taken as given and is not derived from
   * mCoverImage, so the two can disagree.
   */
  public ProductSeason(
    long id,
    long catalogId,
    long seasonId,
    String title,
    boolean hasImage,
    String coverImage,
    String mostCommonColor,
    Date pubDate,
    Date createdAt
  ) {
    mId = id;
    mCatalogId = catalogId;
    mSeasonId = seasonId;
    mTitle = title;
    mHasImage = hasImage;
    mCoverImage = coverImage;
    mMostCommonColor = mostCommonColor;
    mPubDate = pubDate;
    mCreatedAt = createdAt;
  }
	
  public long getId() {
    return mId;
  }
	
  public long getCatalogId() {
    return mCatalogId;
  }
	
  public long getSeasonId() {
    return mSeasonId;
  }
	
  public String getTitle() {
    return mTitle;
  }
	
  public boolean getHasImage() {
    return mHasImage;
  }
	
  public String getCoverImage() {
    return mCoverImage;
  }
	
  public String getMostCommonColor() {
    return mMostCommonColor;
  }
	
  public Date getPubDate() {
    return mPubDate;
  }
	
  public Date getCreatedAt() {
    return mCreatedAt;
  }
	
  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("ProductSeason{")
      .append("mId=").append(mId).append(',')
      .append("mCatalogId=").append(mCatalogId).append(',')
      .append("mSeasonId=").append(mSeasonId).append(',')
      .append("mTitle=").append(mTitle).append(',')
      .append("mHasImage=").append(mHasImage).append(',')
      .append("mCoverImage=").append(mCoverImage).append(',')
      .append("mMostCommonColor=").append(mMostCommonColor).append(',')
      .append("mPubDate=").append(mPubDate).append(',')
      .append("mCreatedAt=").append(mCreatedAt).append('}');
    return sb.toString();
  }
	
  // Parcelable cleanliness
	
  public ProductSeason(Parcel in) {
    // The read order must mirror writeToParcel. If the three leading longs were reordered they
    // would still decode, but their values would land in the wrong fields.
    mId = in.readLong();
    mCatalogId = in.readLong();
    mSeasonId = in.readLong();
    mTitle = in.readString();
    // Any nonzero byte gives true, matching the 1 or 0 written in writeToParcel.
    mHasImage = (in.readByte() != 0);
    mCoverImage = in.readString();
    mMostCommonColor = in.readString();
    // Each date is rebuilt as a new Date object from its millisecond value.
    mPubDate = new Date(in.readLong());
    mCreatedAt = new Date(in.readLong());
  }
	
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(mId);
    dest.writeLong(mCatalogId);
    dest.writeLong(mSeasonId);
    dest.writeString(mTitle);
    dest.writeByte(mHasImage ? (byte) 1 : 0);
    dest.writeString(mCoverImage);
    dest.writeString(mMostCommonColor);
    // getTime is called on both dates, so mPubDate and mCreatedAt must be non-null at this point.
    dest.writeLong(mPubDate.getTime());
    dest.writeLong(mCreatedAt.getTime());
  }
	
  @Override public int describeContents() {
    return 0;
  }
	
  /**
   * The framework looks up this CREATOR by name. createFromParcel uses the Parcel constructor, and
   * newArray returns a null-filled array of the given size.
   */
  public static final Parcelable.Creator<ProductSeason> CREATOR = new Parcelable.Creator<ProductSeason>() {
    @Override public ProductSeason createFromParcel(Parcel in) {
      return new ProductSeason(in);
    }
		
    @Override public ProductSeason[] newArray(int size) {
      return new ProductSeason[size];
    }
  };
}
