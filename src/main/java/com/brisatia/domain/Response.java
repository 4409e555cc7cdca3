/*
 * Bundles the result of one API call and moves it through Android parcels. writeToParcel writes
 * the two flags as bytes and the message as a string, then lets the nested ResponseError and
 * HttpResponse write themselves into the same parcel. The Parcel constructor reads in the same
 * order and builds the nested objects from that parcel. The nested parts are written inline with
 * no marker of their own, so each one's read must consume exactly what its write produced, or
 * every later field would shift.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.brisatia.net.http.HttpResponse;

/**
 * Outcome of one API call: whether it succeeded, the server's message key, the error it
 * reported if any, and the raw HTTP response.
 */
public final class Response implements Parcelable {

    final boolean mSuccess;
    /**
     * A key such as "loginInvalid", which the app maps to its own strings.
     */
    final String mMessage;
    /**
     * The class sets no rule linking mSuccess, mHasError and mError. Each flag is stored and
     * parceled on its own, one byte each, with any nonzero byte read as true.
     */
    final boolean mHasError;
    final ResponseError mError;
    /**
     * Code 0 means no HTTP answer was received.
     */
    final HttpResponse mHttpResponse;

    public Response(boolean success,
                    String message,
                    boolean hasError,
                    ResponseError error,
                    HttpResponse httpResponse) {
        mSuccess = success;
        mMessage = message;
        mHasError = hasError;
        mError = error;
        mHttpResponse = httpResponse;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean getHasError() {
        return mHasError;
    }

    public ResponseError getError() {
        return mError;
    }

    public HttpResponse getHttpResponse() {
        return mHttpResponse;
    }

    @Override
    public String toString() {
        return "Response{" +
                "mSuccess=" + mSuccess +
                ",mMessage=" + mMessage +
                ",mHasError=" + mHasError +
                ",mError=" + mError +
                ",mHttpResponse=" + mHttpResponse +
        "}";
    }

    public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel in) {
            return new Response(in);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Response(Parcel in) {
        mSuccess = in.readByte() != 0;
        mMessage = in.readString();
        mHasError = in.readByte() != 0;
        mError = new ResponseError(in);
        mHttpResponse = new HttpResponse(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mSuccess ? 1 : 0));
        dest.writeString(mMessage);
        dest.writeByte((byte) (mHasError ? 1 : 0));
        // mError and mHttpResponse must be non-null here, because their writeToParcel is called
        // directly. After a read, both are always present as new objects.
        mError.writeToParcel(dest, flags);
        mHttpResponse.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
