/*
 * Immutable result of a radio channel audience registration, holding the API Response and a
 * registered flag; both fields are final and exposed through plain getters.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceRegisterRadioChannelAudienceData {

    final Response mResponse;

    final boolean mRegistered;

    public CustomerSystemServiceRegisterRadioChannelAudienceData(Response response,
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
        // Debug text listing both fields; string concatenation prints a null Response as "null"
        // rather than throwing.
        return "CustomerSystemServiceRegisterRadioChannelAudienceData{"
                + "mResponse=" + mResponse + ","
                + "mRegistered=" + mRegistered
                + "}";
    }
}
