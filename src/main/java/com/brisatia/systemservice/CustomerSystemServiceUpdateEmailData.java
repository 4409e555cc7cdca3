/*
 * Immutable wrapper around the Response of an email change call; it has no other field, so success
 * is judged from the Response alone.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceUpdateEmailData {

    final Response mResponse;

    public CustomerSystemServiceUpdateEmailData(Response response) {
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceUpdateEmailData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
