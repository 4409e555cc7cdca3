/*
 * Second step of SMS login: the Response of POST /customer/sms/validate and the Customer read from
 * it. The customer passes through customerOf, so a successful validation logs it in with
 * CustomerHelper before the caller sees this object.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

public final class CustomerSystemServiceLoginWithSmsValidateData {

    /*package*/ final Response mResponse;

    /*package*/ final Customer mCustomer;

    public CustomerSystemServiceLoginWithSmsValidateData(
            Response response,
            Customer customer) {
        mResponse = response;
        mCustomer = customer;
    }

    public Response getResponse() {
        return mResponse;
    }

    public Customer getCustomer() {
        return mCustomer;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceLoginWithSmsValidateData{" +
                "mResponse=" + mResponse +
                "," + "mCustomer=" + mCustomer +
                "}";
    }

}
