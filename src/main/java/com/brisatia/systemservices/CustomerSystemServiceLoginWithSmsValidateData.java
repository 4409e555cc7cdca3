/*
 * Pairs the Response of validating an SMS login with the resulting Customer. Both are final and
 * stored as given, and toString prints them in constructor order.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

public final class CustomerSystemServiceLoginWithSmsValidateData {
    final Response mResponse;
    /**
     * Nothing here prevents this from being null.
     */
    final Customer mCustomer;

    public CustomerSystemServiceLoginWithSmsValidateData(Response response, Customer customer)
    {
        this.mResponse = response;
        this.mCustomer = customer;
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
                ",mCustomer=" + mCustomer +
                "}";
    }
}
