/*
 * Carries one header's name and value between the core and the OkHttp backend. The backend adds
 * request headers without merging duplicates and lists every response header in order. Instances
 * are immutable and are rebuilt from a Parcel by reading name then value.
 */
package com.brisatia.net.http;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One HTTP header as a name and value pair, parcelable like the requests and responses holding it.
 */
final public class HttpHeader implements Parcelable
{
    final String mName;
    final String mValue;

    public HttpHeader(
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
        return "HttpHeader{" +
                "mName=" + mName +
                ",mValue=" + mValue +
        "}";
    }

    public static final Parcelable.Creator<HttpHeader> CREATOR
            = new Parcelable.Creator<HttpHeader>() {
        public HttpHeader createFromParcel(Parcel in) {
            return new HttpHeader(in);
        }

        public HttpHeader[] newArray(int size) {
            return new HttpHeader[size];
        }
    };

    public HttpHeader(Parcel in) {
        mName = in.readString();
        mValue = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Writes name then value, the order the Parcel constructor reads back.
        out.writeString(mName);
        out.writeString(mValue);
    }
}
