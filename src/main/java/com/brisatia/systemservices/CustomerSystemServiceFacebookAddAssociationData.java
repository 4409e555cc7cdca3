/*
 * Immutable holder for the outcome of facebookAddAssociation, carrying only the Response passed to
 * its constructor and read back through getResponse.
 */
package com.brisatia.systemservices;

import androidx.annotation.NonNull;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceFacebookAddAssociationData {


    @NonNull
    final Response mResponse;

    public  CustomerSystemServiceFacebookAddAssociationData(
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
        // Renders as CustomerSystemServiceFacebookAddAssociationData{mResponse=...}, using the
        // Response's own toString.
        return "CustomerSystemServiceFacebookAddAssociationData{" +
                "mResponse=" + mResponse +
        '}';
    }

}
