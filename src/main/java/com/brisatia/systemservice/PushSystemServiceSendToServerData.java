/*
 * Wraps only the server Response of sending a push token; there is no other data to return.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class PushSystemServiceSendToServerData {

    final Response mResponse;

    public PushSystemServiceSendToServerData(Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return this.mResponse;
    }

    @Override
    public String toString() {
        return "PushSystemServiceSendToServerData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
