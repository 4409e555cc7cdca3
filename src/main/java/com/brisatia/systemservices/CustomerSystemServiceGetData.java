/*
 * Pairs the Response of a customer fetch with the Customer it returned. Both references are stored
 * as given and are exposed through plain getters.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

public final class CustomerSystemServiceGetData {
    final Response mResponse;
    /**
     * The constructor does not check this field, so it may be null.
     */
    final Customer mCustomer;

    public CustomerSystemServiceGetData(Response response, Customer customer)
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
        return "CustomerSystemServiceGetData{" +
                "mResponse=" + mResponse +
                ",mCustomer=" + mCustomer +
                "}";
    }
}
