/*
 * Holds only the Response of the native appleAddAssociation call; it carries no customer, so
 * callers read success or failure from the Response alone.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceAppleAddAssociationData {

    /*package*/ final Response mResponse;

    public CustomerSystemServiceAppleAddAssociationData(
            Response response) {
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceAppleAddAssociationData{" +
                "mResponse=" + mResponse +
                "}";
    }

}
