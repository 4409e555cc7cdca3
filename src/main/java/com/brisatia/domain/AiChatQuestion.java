/*
 * Immutable question sent into a chat thread: the thread uuid, the message text and a voice value.
 * All three are strings, and the object can cross Android components as a Parcel.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class AiChatQuestion implements Parcelable {

    public AiChatQuestion(
            String threadUuid,
            String message,
            String voice) {
        mThreadUuid = threadUuid;
        mMessage = message;
        mVoice = voice;
    }

    final String mThreadUuid;
    final String mMessage;
    final String mVoice;

    public String getThreadUuid() {
        return mThreadUuid;
    }
    public String getMessage() {
        return mMessage;
    }
    public String getVoice() {
        return mVoice;
    }

    @Override
    public String toString() {
        return "AiChatQuestion{"
                + "mThreadUuid=" + mThreadUuid
                + ",mMessage=" + mMessage
                + ",mVoice=" + mVoice
                + "}";
    }
    public AiChatQuestion(Parcel in) {
        // Reads the three strings in the order writeToParcel writes them. Because all three share
        // a type, swapping lines here or there would silently exchange values instead of failing.
        mThreadUuid = in.readString();
        mMessage = in.readString();
        mVoice = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parcel.writeString accepts null, so any of the three fields may be null and will read
        // back as null.
        out.writeString(mThreadUuid);
        out.writeString(mMessage);
        out.writeString(mVoice);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AiChatQuestion> CREATOR = new Creator<AiChatQuestion>() {
        @Override
        public AiChatQuestion createFromParcel(Parcel in) {
            return new AiChatQuestion(in);
        }

        @Override
        public AiChatQuestion[] newArray(int size) {
            return new AiChatQuestion[size];
        }
    };
}
