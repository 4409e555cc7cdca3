/*
 * Immutable pair of a Response and a Customer. Construction only assigns the two fields, and the
 * getters expose them unchanged.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

public final class SubscriptionSystemServiceMobileSubscriptionActivateData {
    final Response mResponse;

    /**
     * Package-private and final, so code in this package can read it directly, but nothing can
     * reassign it after construction.
     */
    final Customer mCustomer;

    public SubscriptionSystemServiceMobileSubscriptionActivateData(
            Response response,
            Customer customer) {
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
        return "SubscriptionSystemServiceMobileSubscriptionActivateData{" +
                "mResponse=" + mResponse +
        "," + "mCustomer=" + mCustomer +
        "}";
    }

}
