/*
 * Holds the Response of googleAddAssociation, which posts the Google idToken; the customer in the
 * answer is handed to customerChanged before this object is built, so only the Response is kept.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceGoogleAddAssociationData {

    /*package*/ final Response mResponse;

    public CustomerSystemServiceGoogleAddAssociationData(
            Response response) {
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGoogleAddAssociationData{" +
                "mResponse=" + mResponse +
                "}";
    }

}
