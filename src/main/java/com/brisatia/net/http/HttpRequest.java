/*
 * Holds one outgoing HTTP request as plain fields and moves it through an Android Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order, because reading is
 * positional.
 */
package com.brisatia.net.http;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

final public class HttpRequest implements Parcelable
{
    final String mUrl;
    final HttpMethod mMethod;
    final ArrayList<HttpRequestParam> mParams;
    final ArrayList<HttpHeader> mHeaders;
    final ArrayList<HttpCookie> mCookies;
    final String mBody;

    public HttpRequest(
        String url,
        HttpMethod method,
        ArrayList<HttpRequestParam> params,
        ArrayList<HttpHeader> headers,
        ArrayList<HttpCookie> cookies,
        String body
    ) {
        // The lists are stored as passed, not copied, and the getters return those same lists, so
        // a change the caller makes later shows in this request.
        mUrl = url;
        mMethod = method;
        mParams = params;
        mHeaders = headers;
        mCookies = cookies;
        mBody = body;
    }

    public String getUrl() {
        return mUrl;
    }

    public HttpMethod getMethod() {
        return mMethod;
    }

    public ArrayList<HttpRequestParam> getParams() {
        return mParams;
    }

    public ArrayList<HttpHeader> getHeaders() {
        return mHeaders;
    }

    public ArrayList<HttpCookie> getCookies() {
        return mCookies;
    }

    public String getBody() {
        return mBody;
    }

    @Override
    public String toString() {
        return "HttpRequest{" +
                "mUrl=" + mUrl +
                ",mMethod=" + mMethod +
                ",mParams=" + mParams +
                ",mHeaders=" + mHeaders +
                ",mCookies=" + mCookies +
                ",mBody=" + mBody +
        "}";
    }

    public static final Parcelable.Creator<HttpRequest> CREATOR
            = new Parcelable.Creator<HttpRequest>() {
        public HttpRequest createFromParcel(Parcel in) {
            return new HttpRequest(in);
        }

        public HttpRequest[] newArray(int size) {
            return new HttpRequest[size];
        }
    };

    public HttpRequest(Parcel in) {
        mUrl = in.readString();
        // The method travels as its ordinal and is looked up in HttpMethod.values(), so
        // METHOD_POST goes out as 1 and comes back as values()[1]. Reordering the enum changes
        // what stored parcels mean, and an ordinal outside 0..8 throws.
        mMethod = HttpMethod.values()[in.readInt()];
        mParams = new ArrayList<HttpRequestParam>();
        // Each list is created empty and then filled in place, with elements read using this
        // class's loader.
        in.readList(mParams, this.getClass().getClassLoader());
        mHeaders = new ArrayList<HttpHeader>();
        in.readList(mHeaders, this.getClass().getClassLoader());
        mCookies = new ArrayList<HttpCookie>();
        in.readList(mCookies, this.getClass().getClassLoader());
        mBody = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Uses the same field order that the Parcel constructor reads: url, method ordinal, params,
     * headers, cookies, body.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mUrl);
        out.writeInt(mMethod.ordinal());
        out.writeList(mParams);
        out.writeList(mHeaders);
        out.writeList(mCookies);
        out.writeString(mBody);
    }
}
