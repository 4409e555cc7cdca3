/*
 * Immutable holder for the outcome of appleRemoveAssociation, carrying only the Response passed to
 * its constructor and read back through getResponse.
 */
package com.brisatia.systemservices;

import androidx.annotation.NonNull;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceAppleRemoveAssociationData {


    @NonNull
    final Response mResponse;

    public  CustomerSystemServiceAppleRemoveAssociationData(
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
        // Renders as CustomerSystemServiceAppleRemoveAssociationData{mResponse=...}, using the
        // Response's own toString.
        return "CustomerSystemServiceAppleRemoveAssociationData{" +
                "mResponse=" + mResponse +
        '}';
    }

}
