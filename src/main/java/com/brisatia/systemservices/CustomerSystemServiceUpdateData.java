/*
 * Pairs the Response of a customer update with the resulting Customer. Both are final and stored
 * without checks, and toString prints them in constructor order.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

public final class CustomerSystemServiceUpdateData {
    final Response mResponse;
    /**
     * Nothing here prevents this from being null.
     */
    final Customer mCustomer;

    public CustomerSystemServiceUpdateData(Response response, Customer customer)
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
        return "CustomerSystemServiceUpdateData{" +
                "mResponse=" + mResponse +
                ",mCustomer=" + mCustomer +
                "}";
    }
}
