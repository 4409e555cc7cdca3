/*
 * Bundles an event's id, type string, string-to-string data map, uploaded flag and creation time,
 * and writes them to a Parcel in a fixed order: long, string, map, byte, long. The Parcel
 * constructor decodes that same order. It fills a newly created HashMap through readMap, turns the
 * flag byte back into a boolean with != 0, and rebuilds the Date from milliseconds.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;

/**
 * A new app event to track.
 */
public final class Event implements Parcelable {

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
    final long mId;
    final String mType;
    final HashMap<String,String> mData;
    final boolean mUploaded;
    final Date mCreatedAt;

    public Event(final long id,
                 final String type,
                 final HashMap<String,String> data,
                 final boolean uploaded,
                 final Date createdAt) {

        mId = id;
        mType = type;
        mData = data;
        // The uploaded flag is fixed at construction, so recording that an event was uploaded
        // means building a new Event.
        mUploaded = uploaded;
        mCreatedAt = createdAt;
    }

    public final long getId() {
        return mId;
    }
    public final String getType() {
        return mType;
    }
    public final HashMap<String,String> getData() {
        return mData;
    }
    public final boolean getUploaded() {
        return mUploaded;
    }
    public final Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public final String toString() {
        return "Event{mId="+mId+",mType="+mType+",mData="+mData+",mUploaded="+mUploaded+",mCreatedAt="+mCreatedAt+"}";
    }

    public Event(final Parcel in) {

        mId = in.readLong();
        mType = in.readString();

        mData = new HashMap<>();
        in.readMap(mData, getClass().getClassLoader());

        mUploaded = in.readByte() != 0;
        mCreatedAt = new Date(in.readLong());
    }

    @Override
    public final void writeToParcel(final Parcel dest,
                                    int flags) {

        dest.writeLong(mId);
        dest.writeString(mType);
        dest.writeMap(mData);
        dest.writeByte((byte) (mUploaded ? 1 : 0));
        // mCreatedAt must be non-null here because getTime() is read from it; a Date of 2000 ms is
        // written as the long 2000 and read back as new Date(2000).
        dest.writeLong(mCreatedAt.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
