/*
 * Immutable result of accountAssociation: a required Response and a Customer that may be absent,
 * both fixed at construction.
 */
package com.brisatia.systemservices;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

public final class CustomerSystemServiceAccountAssociationData {


    @NonNull
    final Response mResponse;

    /**
     * Holds null when the constructor received no customer. getCustomer returns the field
     * unchanged, so callers must test for null before use.
     */
    @Nullable
    final Customer mCustomer;

    public  CustomerSystemServiceAccountAssociationData(
            @NonNull Response response,
            @Nullable Customer customer
    ) {

        this.mResponse = response;

        this.mCustomer = customer;

    }

    @NonNull
    public Response getResponse() {
        return mResponse;
    }

    @Nullable
    public Customer getCustomer() {
        return mCustomer;
    }

    @Override
    public String toString() {
        // A missing customer shows as mCustomer=null in the output.
        return "CustomerSystemServiceAccountAssociationData{" +
                "mResponse=" + mResponse +
                "," + "mCustomer=" + mCustomer +
        '}';
    }

}
