/*
 * Immutable result of registering a news audience: the API Response plus a registered flag, both
 * assigned once in the constructor.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceRegisterNewsAudienceData {

    final Response mResponse;

    /**
     * Supplied by whoever builds the result; it is not computed from mResponse here.
     */
    final boolean mRegistered;

    public CustomerSystemServiceRegisterNewsAudienceData(Response response,
                                                         boolean registered) {
        mResponse = response;
        mRegistered = registered;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getRegistered() {
        return mRegistered;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceRegisterNewsAudienceData{"
                + "mResponse=" + mResponse + ","
                + "mRegistered=" + mRegistered
                + "}";
    }
}
