/*
 * Holds one cookie's name and value, immutable and parcelable. The OkHttp backend joins request
 * cookies into a single header and fills response cookies from each Set-Cookie header. The Parcel
 * constructor reads name then value, the order writeToParcel writes them in.
 */
package com.brisatia.net.http;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cookie as a name and value pair; requests send it in the Cookie header and responses collect
 * it from Set-Cookie.
 */
final public class HttpCookie implements Parcelable
{
    final String mName;
    final String mValue;

    public HttpCookie(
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
        return "HttpCookie{" +
                "mName=" + mName +
                ",mValue=" + mValue +
        "}";
    }

    public static final Parcelable.Creator<HttpCookie> CREATOR
            = new Parcelable.Creator<HttpCookie>() {
        public HttpCookie createFromParcel(Parcel in) {
            return new HttpCookie(in);
        }

        public HttpCookie[] newArray(int size) {
            return new HttpCookie[size];
        }
    };

    public HttpCookie(Parcel in) {
        mName = in.readString();
        mValue = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Name before value, matching the Parcel constructor; CREATOR relies on this pairing to
        // rebuild the cookie.
        out.writeString(mName);
        out.writeString(mValue);
    }
}
