/*
 * Immutable wrapper for the Response of a consumption registration call; it carries no other data,
 * so success is read from the Response alone.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceRegisterConsumptionData {

    final Response mResponse;

    public CustomerSystemServiceRegisterConsumptionData(Response response) {
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceRegisterConsumptionData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
