/*
 * Immutable result of a signup call: the API Response and the Customer record it returned, both
 * set once and handed out by reference through the getters.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

public final class CustomerSystemServiceSignupData {

    final Response mResponse;

    final Customer mCustomer;

    public CustomerSystemServiceSignupData(Response response,
                                           Customer customer) {
        mResponse = response;
        mCustomer = customer;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Returns the stored reference itself, not a copy.
     */
    public Customer getCustomer() {
        return mCustomer;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceSignupData{"
                + "mResponse=" + mResponse + ","
                + "mCustomer=" + mCustomer
                + "}";
    }
}
