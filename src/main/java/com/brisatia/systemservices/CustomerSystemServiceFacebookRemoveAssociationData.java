/*
 * Immutable holder for the outcome of facebookRemoveAssociation, carrying only the Response passed
 * to its constructor and read back through getResponse.
 */
package com.brisatia.systemservices;

import androidx.annotation.NonNull;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceFacebookRemoveAssociationData {


    @NonNull
    final Response mResponse;

    public  CustomerSystemServiceFacebookRemoveAssociationData(
            @NonNull Response response
    ) {

        this.mResponse = response;

    }

    @NonNull
    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // Renders as CustomerSystemServiceFacebookRemoveAssociationData{mResponse=...}, using the
        // Response's own toString.
        return "CustomerSystemServiceFacebookRemoveAssociationData{" +
                "mResponse=" + mResponse +
        '}';
    }

}
