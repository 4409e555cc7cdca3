/*
 * Holds only the Response of registering content consumption. There is no payload, so callers must
 * judge the result from the Response.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceRegisterContentConsumptionData {
    final Response mResponse;

    public CustomerSystemServiceRegisterContentConsumptionData(Response response)
    {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceRegisterContentConsumptionData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
