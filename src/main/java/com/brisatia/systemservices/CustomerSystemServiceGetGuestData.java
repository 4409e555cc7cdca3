/*
 * Carries the Response of a guest request with the resulting Customer. The constructor stores both
 * references as given, and nothing here enforces that a customer is present.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

public final class CustomerSystemServiceGetGuestData {
    final Response mResponse;
    /**
     * This may be null.
     */
    final Customer mCustomer;

    public CustomerSystemServiceGetGuestData(Response response, Customer customer)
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
        return "CustomerSystemServiceGetGuestData{" +
                "mResponse=" + mResponse +
                ",mCustomer=" + mCustomer +
                "}";
    }
}
