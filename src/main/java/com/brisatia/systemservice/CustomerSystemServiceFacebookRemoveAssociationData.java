/*
 * Holds the Response of facebookRemoveAssociation, which posts an empty body; any customer in the
 * answer passes through customerChanged before this object is built, so only the Response reaches
 * the caller.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceFacebookRemoveAssociationData {

    /*package*/ final Response mResponse;

    public CustomerSystemServiceFacebookRemoveAssociationData(
            Response response) {
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceFacebookRemoveAssociationData{" +
                "mResponse=" + mResponse +
                "}";
    }

}
