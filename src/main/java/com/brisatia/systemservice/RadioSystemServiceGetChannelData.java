/*
 * Pairs the server Response with the single RadioChannel record fetched by id. Both are set once
 * and only read.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.RadioChannel;
import com.brisatia.domain.Response;

public final class RadioSystemServiceGetChannelData {

    final Response mResponse;

    final RadioChannel mChannel;

    public RadioSystemServiceGetChannelData(Response response, RadioChannel channel) {
        this.mResponse = response;
        this.mChannel = channel;
    }

    public Response getResponse() {
        return this.mResponse;
    }

    /**
     * Returns the stored channel object as given, null included.
     */
    public RadioChannel getChannel() {
        return this.mChannel;
    }

    @Override
    public String toString() {
        return "RadioSystemServiceGetChannelData{" +
                "mResponse=" + mResponse +
                ",mChannel=" + mChannel +
                "}";
    }
}
