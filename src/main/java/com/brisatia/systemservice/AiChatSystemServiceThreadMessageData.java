/*
 * Carries, in final fields, what a question, answer or retry call returns: the response, the
 * thread, the question and answer messages, and the suggested questions. The thread is the stored
 * row when storing succeeded. A message without a uuid was not stored, and the suggestions are
 * parsed from the reply even when the call failed.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.AiChatMessage;
import com.brisatia.domain.AiChatSuggestedQuestion;
import com.brisatia.domain.AiChatThread;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class AiChatSystemServiceThreadMessageData {
    /*package*/ final Response mResponse;

    /*package*/ final AiChatThread mThread;

    /*package*/ final AiChatMessage mQuestion;

    /*package*/ final AiChatMessage mAnswer;

    /*package*/ final ArrayList<AiChatSuggestedQuestion> mSuggestedQuestions;

    /**
     * Each argument is kept as passed, with no copy, so later changes to the suggestion list made
     * through the caller's reference show through the getter.
     */
    public AiChatSystemServiceThreadMessageData(
            Response response,
            AiChatThread thread,
            AiChatMessage question,
            AiChatMessage answer,
            ArrayList<AiChatSuggestedQuestion> suggestedQuestions) {
        this.mResponse = response;
        this.mThread = thread;
        this.mQuestion = question;
        this.mAnswer = answer;
        this.mSuggestedQuestions = suggestedQuestions;
    }

    public Response getResponse() {
        return mResponse;
    }

    public AiChatThread getThread() {
        return mThread;
    }

    public AiChatMessage getQuestion() {
        return mQuestion;
    }

    public AiChatMessage getAnswer() {
        return mAnswer;
    }

    /**
     * Returns the same list object the constructor received.
     */
    public ArrayList<AiChatSuggestedQuestion> getSuggestedQuestions() {
        return mSuggestedQuestions;
    }

    @Override
    public String toString() {
        return "AiChatSystemServiceThreadMessageData{" +
                "mResponse=" + mResponse + "," +
                "mThread=" + mThread + "," +
                "mQuestion=" + mQuestion + "," +
                "mAnswer=" + mAnswer + "," +
                "mSuggestedQuestions=" + mSuggestedQuestions +
                "}";
    }
}
