/*
 * Immutable holder for the outcome of an NPS rating call: the API Response and a registered flag.
 * Both are fixed in the constructor and read through the getters, or directly from within the
 * package.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceRateNpsData {

    final Response mResponse;

    final boolean mRegistered;

    public CustomerSystemServiceRateNpsData(Response response,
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
        // Log text only; the Response part comes from that class's own toString.
        return "CustomerSystemServiceRateNpsData{"
                + "mResponse=" + mResponse + ","
                + "mRegistered=" + mRegistered
                + "}";
    }
}
