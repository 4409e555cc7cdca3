/*
 * Carries a message from a view model to its screen as an immutable type and text pair that can
 * cross Android Parcel boundaries. CREATOR is the entry point Android uses to rebuild an instance,
 * through the Parcel constructor. That constructor and writeToParcel must agree on field order:
 * type first, then message.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message a view model hands its screen: its type ("error", or "" for none) and text.
 */
public final class ViewModelMessage implements Parcelable {

    final String mType;
    final String mMessage;

    public ViewModelMessage(String type,
                            String message) {
        mType = type;
        mMessage = message;
    }

    public String getType() {
        return mType;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "ViewModelMessage{" +
                "mType=" + mType +
                ",mMessage=" + mMessage +
        "}";
    }

    public static final Parcelable.Creator<ViewModelMessage> CREATOR = new Parcelable.Creator<ViewModelMessage>() {
        @Override
        public ViewModelMessage createFromParcel(Parcel in) {
            return new ViewModelMessage(in);
        }

        @Override
        public ViewModelMessage[] newArray(int size) {
            return new ViewModelMessage[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public ViewModelMessage(Parcel in) {
        mType = in.readString();
        mMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Type is written before message. Changing this order without changing the Parcel
        // constructor would swap the two fields on read.
        dest.writeString(mType);
        dest.writeString(mMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
