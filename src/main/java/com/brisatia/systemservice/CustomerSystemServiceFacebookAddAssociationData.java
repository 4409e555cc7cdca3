/*
 * Holds the Response of facebookAddAssociation; the customer in the server's answer is not kept
 * here but goes through customerChanged, which hands it to CustomerHelper only when the call
 * succeeded.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceFacebookAddAssociationData {

    /*package*/ final Response mResponse;

    public CustomerSystemServiceFacebookAddAssociationData(
            Response response) {
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceFacebookAddAssociationData{" +
                "mResponse=" + mResponse +
                "}";
    }

}
