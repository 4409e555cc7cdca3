package com.brisatia.systemservices;

import com.brisatia.domain.Response;

/**
 * Result of sendToServer, carrying only the response status.
 */
public final class PushSystemServiceSendToServerData {
    final Response mResponse;

    public PushSystemServiceSendToServerData(
            Response response) {
        // Stored as given; null is not checked.
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "PushSystemServiceSendToServerData{" +
                "mResponse=" + mResponse +
        "}";
    }

}
