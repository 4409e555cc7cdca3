/*
 * Immutable result of a customer update call: the API Response paired with a Customer, both final
 * and returned as the same references given to the constructor.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

public final class CustomerSystemServiceUpdateData {

    final Response mResponse;

    /**
     * The constructor accepts null here without a check, so a reader should test it before use.
     */
    final Customer mCustomer;

    public CustomerSystemServiceUpdateData(Response response,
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
        return "CustomerSystemServiceUpdateData{"
                + "mResponse=" + mResponse + ","
                + "mCustomer=" + mCustomer
                + "}";
    }
}
