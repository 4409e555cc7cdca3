/*
 * Carries the Response of an NPS rating together with a registered flag. The flag is a primitive
 * boolean, so it can never be null, and only the constructor sets it.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceRateNpsData {
    final Response mResponse;
    final boolean mRegistered;

    public CustomerSystemServiceRateNpsData(Response response, boolean registered)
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
        return "CustomerSystemServiceRateNpsData{" +
                "mResponse=" + mResponse +
                ",mRegistered=" + mRegistered +
                "}";
    }
}
