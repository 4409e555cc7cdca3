/*
 * Holds a Response and a Customer returned together as one result. Both are set once in the
 * constructor and read through the getters.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

public final class SubscriptionSystemServiceAddGoogleIabPurchaseData {
    final Response mResponse;

    final Customer mCustomer;

    public SubscriptionSystemServiceAddGoogleIabPurchaseData(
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
        // String concatenation prints a null field as "null", so with both fields null the output
        // is "SubscriptionSystemServiceAddGoogleIabPurchaseData{mResponse=null,mCustomer=null}".
        return "SubscriptionSystemServiceAddGoogleIabPurchaseData{" +
                "mResponse=" + mResponse +
        "," + "mCustomer=" + mCustomer +
        "}";
    }

}
