/*
 * Holds only the Response of registering a consumption. There is no payload, so callers must judge
 * the result from the Response.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceRegisterConsumptionData {
    final Response mResponse;

    public CustomerSystemServiceRegisterConsumptionData(Response response)
    {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceRegisterConsumptionData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
