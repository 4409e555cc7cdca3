/*
 * Immutable pair returned by an audience registration call: the API Response and whether the
 * registration took. Both are fixed at construction and never change afterwards.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceRegisterAudienceData {

    final Response mResponse;

    /**
     * Set by the caller as given; no code here derives it from mResponse.
     */
    final boolean mRegistered;

    public CustomerSystemServiceRegisterAudienceData(Response response,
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
        return "CustomerSystemServiceRegisterAudienceData{"
                + "mResponse=" + mResponse + ","
                + "mRegistered=" + mRegistered
                + "}";
    }
}
