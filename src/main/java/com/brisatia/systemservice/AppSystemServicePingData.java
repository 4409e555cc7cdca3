/*
 * Carries, in final fields, the result of a ping: the response, the customer, and the upgrade
 * method. The customer is null when the reply had no "customer" key, and the upgrade method is an
 * empty string when the server sent none.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

public final class AppSystemServicePingData {
    /*package*/ final Response mResponse;

    /*package*/ final Customer mCustomer;

    /*package*/ final String mUpgradeMethod;

    public AppSystemServicePingData(
            Response response,
            Customer customer,
            String upgradeMethod) {
        this.mResponse = response;
        this.mCustomer = customer;
        this.mUpgradeMethod = upgradeMethod;
    }

    public Response getResponse() {
        return mResponse;
    }

    public Customer getCustomer() {
        return mCustomer;
    }

    public String getUpgradeMethod() {
        return mUpgradeMethod;
    }

    @Override
    public String toString() {
        // Prints a null customer as "null".
        return "AppSystemServicePingData{" +
                "mResponse=" + mResponse + "," +
                "mCustomer=" + mCustomer + "," +
                "mUpgradeMethod=" + mUpgradeMethod +
                "}";
    }
}
