/*
 * Pairs a Response with one RadioChannel, the type RadioSystemService.getChannelById returns. Both
 * fields are fixed at construction.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.RadioChannel;
import com.brisatia.domain.Response;

public final class RadioSystemServiceGetChannelData {
    final Response mResponse;

    final RadioChannel mChannel;

    public RadioSystemServiceGetChannelData(
            Response response,
            RadioChannel channel) {
        this.mResponse = response;
        this.mChannel = channel;
    }

    public Response getResponse() {
        return mResponse;
    }

    public RadioChannel getChannel() {
        return mChannel;
    }

    @Override
    public String toString() {
        // Null fields print as "null", for example
        // "RadioSystemServiceGetChannelData{mResponse=null,mChannel=null}".
        return "RadioSystemServiceGetChannelData{" +
                "mResponse=" + mResponse +
        "," + "mChannel=" + mChannel +
        "}";
    }

}
