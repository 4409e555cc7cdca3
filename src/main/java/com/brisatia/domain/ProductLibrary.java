/*
 * Holds three long identifiers as an immutable value that toString can log and an Android Parcel
 * can carry. writeToParcel and the Parcel constructor write and read the three longs in the same
 * order, and CREATOR connects the read side to the framework.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class ProductLibrary implements Parcelable {
	
  final long mId;
  final long mCatalogId;
  final long mLibraryId;
	
  public ProductLibrary(
    long id,
    long catalogId,
    long libraryId
  ) {
    mId = id;
    mCatalogId = catalogId;
    mLibraryId = libraryId;
  }
	
  public long getId() {
    return mId;
  }
	
  public long getCatalogId() {
    return mCatalogId;
  }
	
  public long getLibraryId() {
    return mLibraryId;
  }
	
  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("ProductLibrary{")
      .append("mId=").append(mId).append(',')
      .append("mCatalogId=").append(mCatalogId).append(',')
      .append("mLibraryId=").append(mLibraryId).append('}');
    return sb.toString();
  }
	
  // Parcelable cleanliness
	
  public ProductLibrary(Parcel in) {
    // All three values are longs, so reading them in a different order would raise no error; it
    // would just silently exchange values between fields.
    mId = in.readLong();
    mCatalogId = in.readLong();
    mLibraryId = in.readLong();
  }
	
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(mId);
    dest.writeLong(mCatalogId);
    dest.writeLong(mLibraryId);
  }
	
  @Override public int describeContents() {
    return 0;
  }
	
  public static final Parcelable.Creator<ProductLibrary> CREATOR = new Parcelable.Creator<ProductLibrary>() {
    @Override public ProductLibrary createFromParcel(Parcel in) {
      return new ProductLibrary(in);
    }
		
    @Override public ProductLibrary[] newArray(int size) {
      return new ProductLibrary[size];
    }
  };
}
