/*
 * Holds one HTTP response (status code, body, url, headers, cookies) as plain fields and moves it
 * through an Android Parcel. writeToParcel and the Parcel constructor write and read the fields in
 * one fixed order.
 */
package com.brisatia.net.http;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

final public class HttpResponse implements Parcelable
{
    final int mCode;
    final String mBody;
    final String mUrl;
    final ArrayList<HttpHeader> mHeaders;
    final ArrayList<HttpCookie> mCookies;

    public HttpResponse(
        int code,
        String body,
        String url,
        ArrayList<HttpHeader> headers,
        ArrayList<HttpCookie> cookies
    ) {
        // The lists are kept by reference, so later changes made by the caller are visible through
        // the getters.
        mCode = code;
        mBody = body;
        mUrl = url;
        mHeaders = headers;
        mCookies = cookies;
    }

    public int getCode() {
        return mCode;
    }

    public String getBody() {
        return mBody;
    }

    public String getUrl() {
        return mUrl;
    }

    public ArrayList<HttpHeader> getHeaders() {
        return mHeaders;
    }

    public ArrayList<HttpCookie> getCookies() {
        return mCookies;
    }

    @Override
    public String toString() {
        return "HttpResponse{" +
                "mCode=" + mCode +
                ",mBody=" + mBody +
                ",mUrl=" + mUrl +
                ",mHeaders=" + mHeaders +
                ",mCookies=" + mCookies +
        "}";
    }

    public static final Parcelable.Creator<HttpResponse> CREATOR
            = new Parcelable.Creator<HttpResponse>() {
        public HttpResponse createFromParcel(Parcel in) {
            return new HttpResponse(in);
        }

        public HttpResponse[] newArray(int size) {
            return new HttpResponse[size];
        }
    };

    public HttpResponse(Parcel in) {
        // Reads must mirror writeToParcel exactly: code, body, url, headers, cookies. Swapping two
        // reads would put values in the wrong fields or make the read fail.
        mCode = in.readInt();
        mBody = in.readString();
        mUrl = in.readString();
        // Fresh lists are created here and then filled in place by readList.
        mHeaders = new ArrayList<HttpHeader>();
        in.readList(mHeaders, this.getClass().getClassLoader());
        mCookies = new ArrayList<HttpCookie>();
        in.readList(mCookies, this.getClass().getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The status code goes first as a plain int, and the strings and lists follow in the order the
     * Parcel constructor reads them.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mCode);
        out.writeString(mBody);
        out.writeString(mUrl);
        out.writeList(mHeaders);
        out.writeList(mCookies);
    }
}
