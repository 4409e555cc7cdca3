/*
 * Pairs the Response of a Google login with the Customer it produced. Both are final and stored
 * without checks, and toString prints them in constructor order.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

public final class CustomerSystemServiceLoginWithGoogleData {
    final Response mResponse;
    /**
     * Nothing here prevents this from being null.
     */
    final Customer mCustomer;

    public CustomerSystemServiceLoginWithGoogleData(Response response, Customer customer)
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
        return "CustomerSystemServiceLoginWithGoogleData{" +
                "mResponse=" + mResponse +
                ",mCustomer=" + mCustomer +
                "}";
    }
}
