/*
 * Holds only the Response of starting an SMS login. There is no customer yet at this step, which
 * is why no Customer field exists.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceLoginWithSmsStartData {
    final Response mResponse;

    public CustomerSystemServiceLoginWithSmsStartData(Response response)
    {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceLoginWithSmsStartData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
