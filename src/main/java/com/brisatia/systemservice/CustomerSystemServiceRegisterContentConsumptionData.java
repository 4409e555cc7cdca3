/*
 * Immutable wrapper around the Response of a content consumption registration; callers read the
 * outcome only from that Response, as there is no other field.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceRegisterContentConsumptionData {

    final Response mResponse;

    public CustomerSystemServiceRegisterContentConsumptionData(Response response) {
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceRegisterContentConsumptionData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
