/*
 * Holds one request parameter. The OkHttp backend appends each one to the url's query with
 * addQueryParameter, which encodes both parts, so callers pass plain text rather than pre-encoded
 * values. It is immutable and parcelable, written and read as name then value.
 */
package com.brisatia.net.http;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One request parameter as a name and value pair; the platform service sends it in the query
 * string.
 */
final public class HttpRequestParam implements Parcelable
{
    final String mName;
    final String mValue;

    public HttpRequestParam(
        String name,
        String value
    ) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "HttpRequestParam{" +
                "mName=" + mName +
                ",mValue=" + mValue +
        "}";
    }

    public static final Parcelable.Creator<HttpRequestParam> CREATOR
            = new Parcelable.Creator<HttpRequestParam>() {
        public HttpRequestParam createFromParcel(Parcel in) {
            return new HttpRequestParam(in);
        }

        public HttpRequestParam[] newArray(int size) {
            return new HttpRequestParam[size];
        }
    };

    public HttpRequestParam(Parcel in) {
        mName = in.readString();
        mValue = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The order must match the Parcel constructor, which reads the name first.
        out.writeString(mName);
        out.writeString(mValue);
    }
}
