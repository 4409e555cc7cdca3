/*
 * Carries only the server response of a thread removal. The local data is removed only when that
 * response succeeded.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class AiChatSystemServiceRemoveThreadData {
    /*package*/ final Response mResponse;

    public AiChatSystemServiceRemoveThreadData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "AiChatSystemServiceRemoveThreadData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
