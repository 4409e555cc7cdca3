/*
 * Carries, in final fields, the response of the mark-all-read call and the thread the server
 * returned. The thread is read back from the local table when storing it succeeded.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.AiChatThread;
import com.brisatia.domain.Response;

public final class AiChatSystemServiceMarkAllMessagesReadData {
    /*package*/ final Response mResponse;

    /*package*/ final AiChatThread mThread;

    public AiChatSystemServiceMarkAllMessagesReadData(
            Response response,
            AiChatThread thread) {
        this.mResponse = response;
        this.mThread = thread;
    }

    public Response getResponse() {
        return mResponse;
    }

    public AiChatThread getThread() {
        return mThread;
    }

    @Override
    public String toString() {
        return "AiChatSystemServiceMarkAllMessagesReadData{" +
                "mResponse=" + mResponse + "," +
                "mThread=" + mThread +
                "}";
    }
}
