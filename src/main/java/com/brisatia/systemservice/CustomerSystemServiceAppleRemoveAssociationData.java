/*
 * Wraps the Response of the native appleRemoveAssociation call, which takes no arguments; the
 * single final field is set once in the constructor and read through getResponse.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceAppleRemoveAssociationData {

    /*package*/ final Response mResponse;

    public CustomerSystemServiceAppleRemoveAssociationData(
            Response response) {
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceAppleRemoveAssociationData{" +
                "mResponse=" + mResponse +
                "}";
    }

}
