/*
 * Immutable wrapper around one suggested question string that can be passed between Android
 * components as a Parcel.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class AiChatSuggestedQuestion implements Parcelable {

    public AiChatSuggestedQuestion(
            String question) {
        mQuestion = question;
    }

    final String mQuestion;

    public String getQuestion() {
        return mQuestion;
    }

    @Override
    public String toString() {
        return "AiChatSuggestedQuestion{"
                + "mQuestion=" + mQuestion
                + "}";
    }
    public AiChatSuggestedQuestion(Parcel in) {
        // The parcel carries only this one string, so this read must match the single write in
        // writeToParcel.
        mQuestion = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mQuestion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android recreates instances through this creator. newArray returns an array of nulls of the
     * requested size.
     */
    public static final Creator<AiChatSuggestedQuestion> CREATOR = new Creator<AiChatSuggestedQuestion>() {
        @Override
        public AiChatSuggestedQuestion createFromParcel(Parcel in) {
            return new AiChatSuggestedQuestion(in);
        }

        @Override
        public AiChatSuggestedQuestion[] newArray(int size) {
            return new AiChatSuggestedQuestion[size];
        }
    };
}
