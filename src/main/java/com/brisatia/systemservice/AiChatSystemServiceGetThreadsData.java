/*
 * Carries, in final fields, the response of the thread list fetch and the threads. The list is
 * empty on failure; otherwise it is read back from the local table, newest last message first.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.AiChatThread;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class AiChatSystemServiceGetThreadsData {
    /*package*/ final Response mResponse;

    /*package*/ final ArrayList<AiChatThread> mList;

    public AiChatSystemServiceGetThreadsData(
            Response response,
            ArrayList<AiChatThread> list) {
        this.mResponse = response;
        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<AiChatThread> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "AiChatSystemServiceGetThreadsData{" +
                "mResponse=" + mResponse + "," +
                "mList=" + mList +
                "}";
    }
}
