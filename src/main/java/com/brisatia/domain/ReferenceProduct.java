/*
 * Holds one product reference, fixed at construction: an id, four strings and a flag. toString
 * prints it, and it travels through an Android Parcel, where writeToParcel and the Parcel
 * constructor share one field order and the flag travels as a single byte.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class ReferenceProduct implements Parcelable {
	
  final long mId;
  final String mType;
  final String mName;
  final String mCategory;
  final String mSubcategory;
  final boolean mIsCredit;
	
  /**
   * No checks are made on the arguments. Null strings are kept and come back as null after a
   * parcel round trip.
   */
  public ReferenceProduct(
    long id,
    String type,
    String name,
    String category,
    String subcategory,
    boolean isCredit
  ) {
    mId = id;
    mType = type;
    mName = name;
    mCategory = category;
    mSubcategory = subcategory;
    mIsCredit = isCredit;
  }
	
  public long getId() {
    return mId;
  }
	
  public String getType() {
    return mType;
  }
	
  public String getName() {
    return mName;
  }
	
  public String getCategory() {
    return mCategory;
  }
	
  public String getSubcategory() {
    return mSubcategory;
  }
	
  public boolean getIsCredit() {
    return mIsCredit;
  }
	
  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("ReferenceProduct{")
      .append("mId=").append(mId).append(',')
      .append("mType=").append(mType).append(',')
      .append("mName=").append(mName).append(',')
      .append("mCategory=").append(mCategory).append(',')
      .append("mSubcategory=").append(mSubcategory).append(',')
      .append("mIsCredit=").append(mIsCredit).append('}');
    return sb.toString();
  }
	
  // Parcelable cleanliness
	
  public ReferenceProduct(Parcel in) {
    // The four middle values are all strings, so reordering any of them would swap values silently
    // instead of failing.
    mId = in.readLong();
    mType = in.readString();
    mName = in.readString();
    mCategory = in.readString();
    mSubcategory = in.readString();
    // Any nonzero byte yields true. writeToParcel writes 1 for true and 0 for false.
    mIsCredit = (in.readByte() != 0);
  }
	
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(mId);
    dest.writeString(mType);
    dest.writeString(mName);
    dest.writeString(mCategory);
    dest.writeString(mSubcategory);
    dest.writeByte(mIsCredit ? (byte) 1 : 0);
  }
	
  @Override public int describeContents() {
    return 0;
  }
	
  /**
   * The framework finds CREATOR by name to rebuild instances through the Parcel constructor.
   * newArray returns a null-filled array of the requested size.
   */
  public static final Parcelable.Creator<ReferenceProduct> CREATOR = new Parcelable.Creator<ReferenceProduct>() {
    @Override public ReferenceProduct createFromParcel(Parcel in) {
      return new ReferenceProduct(in);
    }
		
    @Override public ReferenceProduct[] newArray(int size) {
      return new ReferenceProduct[size];
    }
  };
}
