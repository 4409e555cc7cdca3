/*
 * Holds only the Response of a rating call. There is no payload, so the Response is the whole
 * result.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceRateData {
    final Response mResponse;

    public CustomerSystemServiceRateData(Response response)
    {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceRateData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
