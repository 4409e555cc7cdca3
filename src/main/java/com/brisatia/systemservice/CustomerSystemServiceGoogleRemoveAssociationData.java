/*
 * Holds the Response of googleRemoveAssociation, which posts an empty body; as with the add call,
 * any customer returned is applied through customerChanged and is not stored here.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceGoogleRemoveAssociationData {

    /*package*/ final Response mResponse;

    public CustomerSystemServiceGoogleRemoveAssociationData(
            Response response) {
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGoogleRemoveAssociationData{" +
                "mResponse=" + mResponse +
                "}";
    }

}
