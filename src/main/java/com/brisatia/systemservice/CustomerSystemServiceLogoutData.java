/*
 * Holds the Response of POST /customer/logout; both logout overloads end in that same call and
 * return this type, while the local customer is cleared separately.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceLogoutData {

    /*package*/ final Response mResponse;

    public CustomerSystemServiceLogoutData(
            Response response) {
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceLogoutData{" +
                "mResponse=" + mResponse +
                "}";
    }

}
