/*
 * First step of SMS login, holding only the Response of POST /customer/sms/start; the customer
 * arrives from loginWithSmsValidate, which sends the same phone fields and deviceId plus the code.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceLoginWithSmsStartData {

    /*package*/ final Response mResponse;

    public CustomerSystemServiceLoginWithSmsStartData(
            Response response) {
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceLoginWithSmsStartData{" +
                "mResponse=" + mResponse +
                "}";
    }

}
