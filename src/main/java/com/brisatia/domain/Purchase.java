/*
 * Holds one purchase record, fixed at construction: an id, two strings, a string-to-string map, an
 * uploaded flag and two dates. toString prints it, and it travels through an Android Parcel.
 * writeToParcel and the Parcel constructor must agree on the field order and on the encodings of
 * the map, the byte and the dates.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;

public final class Purchase implements Parcelable {
	
  final long mId;
  final String mType;
  final String mOrderId;
  /**
   * The constructor keeps the map reference it is given, and getData returns that same object.
   * final fixes the reference but not the map's contents, so entries changed through either
   * reference are seen by this instance.
   */
  final HashMap<String, String> mData;
  final boolean mUploaded;
  final Date mCreatedAt;
  final Date mUpdatedAt;
	
  public Purchase(
    long id,
    String type,
    String orderId,
    HashMap<String, String> data,
    boolean uploaded,
    Date createdAt,
    Date updatedAt
  ) {
    mId = id;
    mType = type;
    mOrderId = orderId;
    mData = data;
    mUploaded = uploaded;
    mCreatedAt = createdAt;
    mUpdatedAt = updatedAt;
  }
	
  public long getId() {
    return mId;
  }
	
  public String getType() {
    return mType;
  }
	
  public String getOrderId() {
    return mOrderId;
  }
	
  public HashMap<String, String> getData() {
    return mData;
  }
	
  public boolean getUploaded() {
    return mUploaded;
  }
	
  public Date getCreatedAt() {
    return mCreatedAt;
  }
	
  public Date getUpdatedAt() {
    return mUpdatedAt;
  }
	
  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Purchase{")
      .append("mId=").append(mId).append(',')
      .append("mType=").append(mType).append(',')
      .append("mOrderId=").append(mOrderId).append(',')
      .append("mData=").append(mData).append(',')
      .append("mUploaded=").append(mUploaded).append(',')
      .append("mCreatedAt=").append(mCreatedAt).append(',')
      .append("mUpdatedAt=").append(mUpdatedAt).append('}');
    return sb.toString();
  }
	
  // Parcelable cleanliness
	
  public Purchase(Parcel in) {
    mId = in.readLong();
    mType = in.readString();
    mOrderId = in.readString();
    // readMap fills an existing map, so an empty HashMap is created first. The class loader is
    // used to resolve value classes; strings written by writeMap come back as strings.
    mData = new HashMap<String, String>();
    in.readMap(mData, getClass().getClassLoader());
    mUploaded = (in.readByte() != 0);
    mCreatedAt = new Date(in.readLong());
    mUpdatedAt = new Date(in.readLong());
  }
	
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(mId);
    dest.writeString(mType);
    dest.writeString(mOrderId);
    // The map sits between the strings and the flag, so its entries must be read back at this same
    // position. An empty map round-trips as an empty map.
    dest.writeMap(mData);
    dest.writeByte(mUploaded ? (byte) 1 : 0);
    // getTime is called on both dates, so neither may be null when this instance is parcelled.
    dest.writeLong(mCreatedAt.getTime());
    dest.writeLong(mUpdatedAt.getTime());
  }
	
  @Override public int describeContents() {
    return 0;
  }
	
  public static final Parcelable.Creator<Purchase> CREATOR = new Parcelable.Creator<Purchase>() {
    @Override public Purchase createFromParcel(Parcel in) {
      return new Purchase(in);
    }
		
    @Override public Purchase[] newArray(int size) {
      return new Purchase[size];
    }
  };
}
