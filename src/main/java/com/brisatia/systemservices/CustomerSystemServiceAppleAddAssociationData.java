/*
 * Immutable holder for the outcome of appleAddAssociation, carrying only the Response passed to
 * its constructor and read back through getResponse.
 */
package com.brisatia.systemservices;

import androidx.annotation.NonNull;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceAppleAddAssociationData {


    @NonNull
    final Response mResponse;

    public  CustomerSystemServiceAppleAddAssociationData(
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
        // Renders as CustomerSystemServiceAppleAddAssociationData{mResponse=...}, using the
        // Response's own toString.
        return "CustomerSystemServiceAppleAddAssociationData{" +
                "mResponse=" + mResponse +
        '}';
    }

}
