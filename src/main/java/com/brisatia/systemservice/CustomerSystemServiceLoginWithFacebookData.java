/*
 * Result of loginWithFacebook: the Response of POST /customer/facebook and the Customer read from
 * its "customer" object. customerOf has already called CustomerHelper.onCustomerLogin when the
 * response reported success; on failure the customer is returned without a login.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

public final class CustomerSystemServiceLoginWithFacebookData {

    /*package*/ final Response mResponse;

    /*package*/ final Customer mCustomer;

    public CustomerSystemServiceLoginWithFacebookData(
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
        return "CustomerSystemServiceLoginWithFacebookData{" +
                "mResponse=" + mResponse +
                "," + "mCustomer=" + mCustomer +
                "}";
    }

}
