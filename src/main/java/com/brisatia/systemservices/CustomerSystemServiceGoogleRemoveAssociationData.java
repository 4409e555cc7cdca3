/*
 * Wraps only the Response of removing a Google association. With no other field, the Response is
 * the whole result.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceGoogleRemoveAssociationData {
    final Response mResponse;

    public CustomerSystemServiceGoogleRemoveAssociationData(Response response)
    {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGoogleRemoveAssociationData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
