/*
 * Carries, in final fields, the response of the thread title change and the thread. The thread is
 * the stored row after a successful call, or else the thread parsed from the reply.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.AiChatThread;
import com.brisatia.domain.Response;

public final class AiChatSystemServiceChangeThreadTitleData {
    /*package*/ final Response mResponse;

    /*package*/ final AiChatThread mThread;

    public AiChatSystemServiceChangeThreadTitleData(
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
        return "AiChatSystemServiceChangeThreadTitleData{" +
                "mResponse=" + mResponse + "," +
                "mThread=" + mThread +
                "}";
    }
}
