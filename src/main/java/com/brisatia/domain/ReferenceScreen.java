/*
 * Holds a pair of strings as an immutable value that toString can log and an Android Parcel can
 * carry. writeToParcel and the Parcel constructor must keep the two strings in the same order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class ReferenceScreen implements Parcelable {
	
  final String mRefScreenType;
  final String mRefScreenName;
	
  public ReferenceScreen(
    String refScreenType,
    String refScreenName
  ) {
    mRefScreenType = refScreenType;
    mRefScreenName = refScreenName;
  }
	
  public String getRefScreenType() {
    return mRefScreenType;
  }
	
  public String getRefScreenName() {
    return mRefScreenName;
  }
	
  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("ReferenceScreen{")
      .append("mRefScreenType=").append(mRefScreenType).append(',')
      .append("mRefScreenName=").append(mRefScreenName).append('}');
    return sb.toString();
  }
	
  // Parcelable cleanliness
	
  public ReferenceScreen(Parcel in) {
    // Both fields are strings, so a swapped read would exchange them silently rather than fail. A
    // null written by writeString reads back as null.
    mRefScreenType = in.readString();
    mRefScreenName = in.readString();
  }
	
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mRefScreenType);
    dest.writeString(mRefScreenName);
  }
	
  @Override public int describeContents() {
    return 0;
  }
	
  /**
   * CREATOR is looked up by name when unparcelling. It builds instances through the Parcel
   * constructor, and newArray returns a null-filled array.
   */
  public static final Parcelable.Creator<ReferenceScreen> CREATOR = new Parcelable.Creator<ReferenceScreen>() {
    @Override public ReferenceScreen createFromParcel(Parcel in) {
      return new ReferenceScreen(in);
    }
		
    @Override public ReferenceScreen[] newArray(int size) {
      return new ReferenceScreen[size];
    }
  };
}
