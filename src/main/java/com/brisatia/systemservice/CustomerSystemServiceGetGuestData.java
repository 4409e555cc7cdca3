/*
 * Result of getGuestData: the Response of GET /customer/guest and the Customer parsed from its
 * "customer" object. Unlike the login and profile calls, getGuestData passes nothing to
 * CustomerHelper, so the guest profile is only returned to the caller.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

public final class CustomerSystemServiceGetGuestData {

    /*package*/ final Response mResponse;

    /*package*/ final Customer mCustomer;

    public CustomerSystemServiceGetGuestData(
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
        return "CustomerSystemServiceGetGuestData{" +
                "mResponse=" + mResponse +
                "," + "mCustomer=" + mCustomer +
                "}";
    }

}
