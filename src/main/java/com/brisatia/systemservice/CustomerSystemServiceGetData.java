/*
 * Result of getData and its token overload: the Response of GET /customer and the Customer parsed
 * from its "customer" object, which customerChanged has already handed to CustomerHelper when the
 * call succeeded and the answer carried one.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

public final class CustomerSystemServiceGetData {

    /*package*/ final Response mResponse;

    /*package*/ final Customer mCustomer;

    public CustomerSystemServiceGetData(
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
        return "CustomerSystemServiceGetData{" +
                "mResponse=" + mResponse +
                "," + "mCustomer=" + mCustomer +
                "}";
    }

}
