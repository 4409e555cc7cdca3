/*
 * Carries, in final fields, the response of a thread message fetch and the parsed message list.
 * The list is filled even when the response failed, but in that case nothing was stored locally.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.AiChatMessage;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class AiChatSystemServiceGetThreadMessagesData {
    /*package*/ final Response mResponse;

    /*package*/ final ArrayList<AiChatMessage> mList;

    public AiChatSystemServiceGetThreadMessagesData(
            Response response,
            ArrayList<AiChatMessage> list) {
        this.mResponse = response;
        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<AiChatMessage> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "AiChatSystemServiceGetThreadMessagesData{" +
                "mResponse=" + mResponse + "," +
                "mList=" + mList +
                "}";
    }
}
