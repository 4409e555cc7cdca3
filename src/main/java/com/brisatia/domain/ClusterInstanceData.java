/*
 * Immutable pair of strings, a message and a url, that can be passed between Android components as
 * a Parcel.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class ClusterInstanceData implements Parcelable {

    public ClusterInstanceData(
            String message,
            String url) {
        mMessage = message;
        mUrl = url;
    }

    final String mMessage;
    final String mUrl;

    public String getMessage() {
        return mMessage;
    }
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return "ClusterInstanceData{"
                + "mMessage=" + mMessage
                + ",mUrl=" + mUrl
                + "}";
    }
    public ClusterInstanceData(Parcel in) {
        // The message is read before the url because writeToParcel writes it first. Both are
        // strings, so a swapped order would not fail but would exchange the values.
        mMessage = in.readString();
        mUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mMessage);
        out.writeString(mUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creator Android uses to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Creator<ClusterInstanceData> CREATOR = new Creator<ClusterInstanceData>() {
        @Override
        public ClusterInstanceData createFromParcel(Parcel in) {
            return new ClusterInstanceData(in);
        }

        @Override
        public ClusterInstanceData[] newArray(int size) {
            return new ClusterInstanceData[size];
        }
    };
}
