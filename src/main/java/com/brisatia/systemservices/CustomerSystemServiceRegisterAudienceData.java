/*
 * Carries the Response of an audience registration with a registered flag. Both are final and set
 * once in the constructor, and toString prints the flag as true or false.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceRegisterAudienceData {
    final Response mResponse;
    /**
     * As a primitive boolean, this cannot be null.
     */
    final boolean mRegistered;

    public CustomerSystemServiceRegisterAudienceData(Response response, boolean registered)
    {
        this.mResponse = response;
        this.mRegistered = registered;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getRegistered() {
        return mRegistered;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceRegisterAudienceData{" +
                "mResponse=" + mResponse +
                ",mRegistered=" + mRegistered +
                "}";
    }
}
