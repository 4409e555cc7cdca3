/*
 * Holds a pair of strings as an immutable value that can be logged and passed through an Android
 * Parcel. writeToParcel and the Parcel constructor agree on the order of the two strings.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class ReferenceAction implements Parcelable {
	
  final String mRefAction;
  final String mRefActionInfo;
	
  public ReferenceAction(
    String refAction,
    String refActionInfo
  ) {
    mRefAction = refAction;
    mRefActionInfo = refActionInfo;
  }
	
  public String getRefAction() {
    return mRefAction;
  }
	
  public String getRefActionInfo() {
    return mRefActionInfo;
  }
	
  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("ReferenceAction{")
      .append("mRefAction=").append(mRefAction).append(',')
      .append("mRefActionInfo=").append(mRefActionInfo).append('}');
    return sb.toString();
  }
	
  // Parcelable cleanliness
	
  public ReferenceAction(Parcel in) {
    // Both values are strings, so reading them in the wrong order would silently swap them without
    // any error. Null strings come back as null.
    mRefAction = in.readString();
    mRefActionInfo = in.readString();
  }
	
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mRefAction);
    dest.writeString(mRefActionInfo);
  }
	
  @Override public int describeContents() {
    return 0;
  }
	
  /**
   * The framework locates CREATOR by name. createFromParcel delegates to the Parcel constructor,
   * and newArray returns a null-filled array.
   */
  public static final Parcelable.Creator<ReferenceAction> CREATOR = new Parcelable.Creator<ReferenceAction>() {
    @Override public ReferenceAction createFromParcel(Parcel in) {
      return new ReferenceAction(in);
    }
		
    @Override public ReferenceAction[] newArray(int size) {
      return new ReferenceAction[size];
    }
  };
}
