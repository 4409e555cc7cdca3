/*
 * Wraps only the Response of adding a Google association. There is no other payload, so callers
 * must read the outcome from the Response alone.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceGoogleAddAssociationData {
    final Response mResponse;

    public CustomerSystemServiceGoogleAddAssociationData(Response response)
    {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGoogleAddAssociationData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
