/*
 * Holds only the Response of POST /customer/rate, which sends the rating, suggestion and chip;
 * unlike rateNps, no registered flag comes back to the caller.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceRateData {

    /*package*/ final Response mResponse;

    public CustomerSystemServiceRateData(
            Response response) {
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceRateData{" +
                "mResponse=" + mResponse +
                "}";
    }

}
