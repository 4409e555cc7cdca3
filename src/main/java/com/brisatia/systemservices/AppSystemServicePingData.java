/*
 * Immutable holder for a ping result: the Response, an optional Customer and an upgrade method
 * string, all fixed at construction.
 */
package com.brisatia.systemservices;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

public final class AppSystemServicePingData {


    @NonNull
    final Response mResponse;

    /**
     * Only this field is marked nullable, so callers of getCustomer must handle null.
     */
    @Nullable
    final Customer mCustomer;

    @NonNull
    final String mUpgradeMethod;

    public  AppSystemServicePingData(
            @NonNull Response response,
            @Nullable Customer customer,
            @NonNull String upgradeMethod
    ) {

        this.mResponse = response;

        this.mCustomer = customer;

        this.mUpgradeMethod = upgradeMethod;

    }

    @NonNull
    public Response getResponse() {
        return mResponse;
    }

    @Nullable
    public Customer getCustomer() {
        return mCustomer;
    }

    @NonNull
    public String getUpgradeMethod() {
        return mUpgradeMethod;
    }

    @Override
    public String toString() {
        // A null customer appears as mCustomer=null in the text, because string concatenation
        // renders null references that way.
        return "AppSystemServicePingData{" +
                "mResponse=" + mResponse +
                "," + "mCustomer=" + mCustomer +
                "," + "mUpgradeMethod=" + mUpgradeMethod +
        '}';
    }

}
