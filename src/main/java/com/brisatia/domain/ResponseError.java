/*
 * Holds an error code and message and moves them through Android parcels as two strings, code
 * first, then message. The Parcel constructor reads them in that same order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An error the API reported, as a code and a message meant for the user.
 */
public final class ResponseError implements Parcelable {

    final String mCode;
    final String mMessage;

    public ResponseError(String code,
                         String message) {
        // Either value may be null. Parcel writes a null string and reads it back as null.
        mCode = code;
        mMessage = message;
    }

    public String getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "ResponseError{" +
                "mCode=" + mCode +
                ",mMessage=" + mMessage +
        "}";
    }

    public static final Parcelable.Creator<ResponseError> CREATOR = new Parcelable.Creator<ResponseError>() {
        @Override
        public ResponseError createFromParcel(Parcel in) {
            return new ResponseError(in);
        }

        @Override
        public ResponseError[] newArray(int size) {
            return new ResponseError[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public ResponseError(Parcel in) {
        // ResponseError is also read inline inside a Response parcel. These two reads must
        // therefore match the two writes exactly, or the field Response reads next would be
        // misread.
        mCode = in.readString();
        mMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCode);
        dest.writeString(mMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
