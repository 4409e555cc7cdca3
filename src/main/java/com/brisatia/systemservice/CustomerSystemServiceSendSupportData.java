/*
 * Immutable wrapper for the Response of a support message call; the outcome is read from that
 * Response, the only field.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceSendSupportData {

    final Response mResponse;

    public CustomerSystemServiceSendSupportData(Response response) {
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceSendSupportData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
