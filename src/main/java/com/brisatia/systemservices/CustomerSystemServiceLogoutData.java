/*
 * Holds only the Response of a logout. There is no payload, so the Response is the whole result.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceLogoutData {
    final Response mResponse;

    public CustomerSystemServiceLogoutData(Response response)
    {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceLogoutData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
