package com.brisatia.systemservice;

import com.brisatia.domain.ClusterInstanceData;
import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

/**
 * Immutable result of a login, pairing the response with the customer, both stored without checks.
 * The cluster instance data tells a customer of another instance where to sign in instead.
 */
public final class CustomerSystemServiceLoginData {
    final Response mResponse;
    final Customer mCustomer;
    final ClusterInstanceData mClusterInstanceData;

    public CustomerSystemServiceLoginData(Response response, Customer customer, ClusterInstanceData clusterInstanceData)
    {
        this.mResponse = response;
        this.mCustomer = customer;
        this.mClusterInstanceData = clusterInstanceData;
    }

    public Response getResponse() {
        return mResponse;
    }

    public Customer getCustomer() {
        return mCustomer;
    }

    public ClusterInstanceData getClusterInstanceData() {
        return mClusterInstanceData;
    }

    @Override
    public String toString() {
        // Shows the customer through its own toString.
        return "CustomerSystemServiceLoginData{" +
                "mResponse=" + mResponse +
                ",mCustomer=" + mCustomer +
                ",mClusterInstanceData=" + mClusterInstanceData +
                "}";
    }
}
