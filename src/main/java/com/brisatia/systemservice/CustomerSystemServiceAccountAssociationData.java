/*
 * Carries the outcome of the native accountAssociation call back to the Java caller: the server
 * Response and the Customer it returned, both final references set once by the constructor and
 * read through getters or directly within the package.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

public final class CustomerSystemServiceAccountAssociationData {

    /*package*/ final Response mResponse;

    /*package*/ final Customer mCustomer;

    public CustomerSystemServiceAccountAssociationData(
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
        return "CustomerSystemServiceAccountAssociationData{" +
                "mResponse=" + mResponse +
                "," + "mCustomer=" + mCustomer +
                "}";
    }

}
