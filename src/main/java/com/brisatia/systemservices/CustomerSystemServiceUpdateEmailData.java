/*
 * Holds only the Response of an email update. There is no payload, so the Response is the whole
 * result.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceUpdateEmailData {
    final Response mResponse;

    public CustomerSystemServiceUpdateEmailData(Response response)
    {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceUpdateEmailData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
